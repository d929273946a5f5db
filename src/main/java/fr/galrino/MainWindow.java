/*
 * Builds an SWT window that turns a frequency in kHz, an I.F. choice and a synthesizer step choice
 * into six integer results shown in a grid. run creates every widget, keeps the results labels and
 * the first radio of each group in fields, runs calcule once before opening, and then runs the
 * event loop until the shell is disposed. calcule reads those shared fields, so it is first called
 * only after all of them are assigned. After that, it runs again when the frequency field loses
 * focus and when a radio button is selected.
 */
package fr.galrino;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MainWindow {
    private static final int SHELL_WIDTH = 450;
    private static final int SHELL_HEIGHT = 300;

    private static final int MARGIN = 8;

    private static final String KILO_HERTZ = "KHz";

    private Shell shell;
    private Font font;

    private Text frequence;
    /**
     * Only the first radio of each two-button group is kept, because the buttons in a group are
     * exclusive: if this one is not selected, the other one is.
     */
    private Button if21_4;
    private Button pas12_5;
    private Label ntxLabel;
    private Label mtxLabel;
    private Label atxLabel;
    private Label nrxLabel;
    private Label mrxLabel;
    private Label arxLabel;

    public static void main(final String[] args)
    {
        MainWindow mainWindow = new MainWindow();
        mainWindow.run();
    }

    public void run()
    {
        Display display = new Display();
        // The font is created before any helper runs, because getLabel, getText and getRadioButton
        // all apply it to the widgets they create.
        font = new Font(display, new FontData("Arial", 10, SWT.NORMAL));

        shell = new Shell(display);
        shell.setLayout(new FillLayout(SWT.VERTICAL));
        shell.setText("Calcul des diviseurs sur Galrino");

        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = MARGIN;
        gridLayout.verticalSpacing = MARGIN;
        gridLayout.marginTop = MARGIN;
        gridLayout.marginBottom = MARGIN;
        gridLayout.marginLeft = MARGIN;
        gridLayout.marginRight = MARGIN;
        shell.setLayout(gridLayout);

        Composite freqComposite = new Composite(shell, SWT.BORDER);
        gridLayout = new GridLayout(3, false);
        freqComposite.setLayout(gridLayout);
        freqComposite.setLayoutData(new GridData());

        Label label = getLabel(freqComposite, "Fréquence :");
        label.setLayoutData(new GridData());
        frequence = getText(freqComposite, SWT.NONE | SWT.RIGHT);
        // The verify listener refuses edits that would not leave a parsable number, and the focus
        // listener recomputes the results once the user leaves the field.
        frequence.addVerifyListener(new VerifyDoubleListener(frequence));
        frequence.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                calcule();
            }
        });
        frequence.setText("0");
        GridData gridData = new GridData();
        gridData.widthHint = 80;
        frequence.setLayoutData(gridData);
        label = getLabel(freqComposite, KILO_HERTZ);
        label.setLayoutData(new GridData());

        Composite groupsComposite = new Composite(shell, SWT.NONE);
        gridLayout = new GridLayout(2, false);
        gridLayout.marginLeft = 0;
        gridLayout.marginWidth = 0;
        groupsComposite.setLayout(gridLayout);
        groupsComposite.setLayoutData(new GridData());
        Group group = new Group(groupsComposite, SWT.NONE);
        group.setText("I.F.");
        group.setFont(font);
        gridData = new GridData();
        group.setLayoutData(gridData);
        group.setLayout(new GridLayout());
        if21_4 = getRadioButton(group, "21.4 MHz");
        if21_4.setSelection(true);
        getRadioButton(group, "45.0 MHz");

        group = new Group(groupsComposite, SWT.NONE);
        group.setText("Pas synthé.");
        group.setFont(font);
        gridData = new GridData();
        group.setLayoutData(gridData);
        group.setLayout(new GridLayout());
        pas12_5 = getRadioButton(group, "12.5 " + KILO_HERTZ);
        pas12_5.setSelection(true);
        getRadioButton(group, "25.0 " + KILO_HERTZ);

        Group resultatsGroup = new Group(shell, SWT.NONE);
        resultatsGroup.setText("Résultats");
        resultatsGroup.setFont(font);
        // There are four equal columns, so each row holds a transmit label/value pair followed by
        // a receive pair: Ntx/Nrx, then Mtx/Mrx, then Atx/Arx.
        gridLayout = new GridLayout(4, true);
        gridLayout.horizontalSpacing = MARGIN;
        gridLayout.verticalSpacing = MARGIN;
        resultatsGroup.setLayout(gridLayout);
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        resultatsGroup.setLayoutData(gridData);
        label = getLabel(resultatsGroup, "Ntx = ");
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.RIGHT;
        label.setLayoutData(gridData);
        ntxLabel = getLabel(resultatsGroup, "");
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        ntxLabel.setLayoutData(gridData);

        label = getLabel(resultatsGroup, "Nrx = ");
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.RIGHT;
        label.setLayoutData(gridData);
        nrxLabel = getLabel(resultatsGroup, "");
        nrxLabel.setLayoutData(new GridData());

        label = getLabel(resultatsGroup, "Mtx = ");
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.RIGHT;
        label.setLayoutData(gridData);
        mtxLabel = getLabel(resultatsGroup, "");
        mtxLabel.setLayoutData(new GridData());

        label = getLabel(resultatsGroup, "Mrx = ");
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.RIGHT;
        label.setLayoutData(gridData);
        mrxLabel = getLabel(resultatsGroup, "");
        mrxLabel.setLayoutData(new GridData());

        label = getLabel(resultatsGroup, "Atx = ");
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.RIGHT;
        label.setLayoutData(gridData);
        atxLabel = getLabel(resultatsGroup, "");
        atxLabel.setLayoutData(new GridData());

        label = getLabel(resultatsGroup, "Arx = ");
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.RIGHT;
        label.setLayoutData(gridData);
        arxLabel = getLabel(resultatsGroup, "");
        arxLabel.setLayoutData(new GridData());

        int screenHeight = display.getBounds().height;
        int screenWidth = display.getBounds().width;
        shell.setSize(SHELL_WIDTH, SHELL_HEIGHT);
        // Centres the window on the display's bounds. With a 1920 by 1080 display, it is placed at
        // (735, 390).
        shell.setLocation((screenWidth - SHELL_WIDTH) / 2, (screenHeight - SHELL_HEIGHT) / 2);

        // Fills the results labels before the window first appears; otherwise they stay empty
        // until the first focus loss or radio click.
        calcule();

        shell.open();

        // Selects the initial "0" so that the first keystroke replaces it rather than appending to
        // it.
        frequence.setSelection(0, frequence.getText().length());

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                 display.sleep();
            }
        }
        
        display.dispose();
    }

    private void calcule()
    {
        // The I.F. is in kHz, like the frequency, so that it can be added to or subtracted from
        // freq directly.
        double ife = (if21_4.getSelection()) ? 21400 : 45000;
        double pas = (pas12_5.getSelection()) ? 12.5 : 25;

        double freq;
        try {
            freq = Double.valueOf(frequence.getText());
        } catch (final NumberFormatException nfe) {
            // An empty field, or one holding only "-" or ".", is no frequency yet: the results
            // stay as they are.
            return;
        }
        // The cast truncates toward zero. With freq 145000 and step 12.5, ntx is 11600, which
        // splits into mtx 181 and atx 16, because 181 × 64 = 11584.
        int ntx = (int) (freq / pas);
        int mtx = ntx / 64;
        int atx = ntx % 64;

        int nrx;
        // With a 21.4 MHz I.F., the receive count uses freq + I.F.; with 45.0 MHz, it uses freq −
        // I.F. For 145000 and step 12.5, these give nrx 13312 (mrx 208, arx 0) and 8000 (mrx 125,
        // arx 0). A frequency below 45000 makes nrx negative, and Java's / and % then give
        // negative mrx and arx: freq 0 gives nrx −3600, mrx −56 and arx −16.
        if (if21_4.getSelection()) {
            nrx = (int) ((freq + ife) / pas);
        } else {
            nrx = (int) ((freq - ife) / pas);
        }
        int mrx = nrx / 64;
        int arx = nrx % 64;
        
        ntxLabel.setText(String.valueOf(ntx));
        mtxLabel.setText(String.valueOf(mtx));
        atxLabel.setText(String.valueOf(atx));
        nrxLabel.setText(String.valueOf(nrx));
        mrxLabel.setText(String.valueOf(mrx));
        arxLabel.setText(String.valueOf(arx));
        
        // The labels were created with empty text, so the layout is redone down the whole tree
        // with cached sizes flushed; otherwise longer numbers would be clipped to the old label
        // widths.
        shell.layout(true, true);
    }

    private Label getLabel(final Composite parent, final String text)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        label.setFont(font);
        return label;
    }

    private Text getText(final Composite parent, final int style)
    {
        Text text = new Text(parent, style);
        text.setFont(font);
        return text;
    }

    /**
     * Every radio button recomputes the results when selected. SWT also sends a selection event to
     * the button being deselected, so one switch can run calcule twice; this gives the same result
     * because calcule only reads the current widget state.
     */
    private Button getRadioButton(final Composite parent, final String text)
    {
        Button button = new Button(parent, SWT.RADIO);
        button.setFont(font);
        button.setText(text);
        button.setLayoutData(new GridData());
        button.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                calcule();
            }
        });
        return button;
    }
}
