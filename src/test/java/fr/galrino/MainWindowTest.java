/*
 * Launches the application window on its own thread and checks its behaviour by acting on its
 * widgets from the test thread. Setup waits for that thread's display and a visible shell. The
 * tests enter values, fire focus-loss and selection events, and read the six result labels back as
 * one space-separated string. Teardown closes the shell. Every widget access goes through ui,
 * which runs it on the display thread with syncExec and hands back the result, and widgets are
 * located by a depth-first search on type and text.
 */
package fr.galrino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the window that MainWindow.main opens, on a thread of its own, through its widgets.
 */
class MainWindowTest
{
    /**
     * Runs MainWindow.main, which creates the display and runs its event loop for the whole test.
     */
    private Thread thread;
    private Display display;
    private Shell shell;

    @BeforeEach
    void ouvre() throws InterruptedException
    {
        thread = new Thread(() -> MainWindow.main(new String[0]));
        thread.start();
        long fin = System.currentTimeMillis() + 30000;
        // Polls every 50 ms for up to 30 seconds, and the deadline assertion fails setup if no
        // shell becomes visible.
        while (shell == null) {
            assertTrue(System.currentTimeMillis() < fin, "la fenêtre ne s'ouvre pas");
            Thread.sleep(50);
            display = Display.findDisplay(thread);
            try {
                display.syncExec(() ->
                {
                    for (Shell s : display.getShells()) {
                        // Keeps the last visible shell found, or the previous value when none is
                        // visible yet, so the loop goes on polling.
                        shell = s.isVisible() ? s : shell;
                    }
                });
            } catch (final RuntimeException pasEncorePret) {
                // Null until the thread makes its display, which is listed before it is ready.
            }
        }
    }

    @AfterEach
    void ferme() throws InterruptedException
    {
        // asyncExec queues the close without waiting on the UI thread. join then waits up to 10
        // seconds for main to return, and does not fail if it has not.
        display.asyncExec(shell::close);
        thread.join(10000);
    }

    @Test
    void demarrageAfficheLesResultatsDeZero()
    {
        assertEquals("Calcul des diviseurs sur Galrino", ui(shell::getText));
        assertEquals("0 0 0 1712 26 48", resultats());
    }

    @Test
    void perteDeFocusCalculeLesDiviseurs()
    {
        // Each call replaces the whole text, and the empty entry leaves the previous results
        // shown, as the last assertion checks.
        saisit("145000");
        assertEquals("11600 181 16 13312 208 0", resultats());
        saisit("145012.5");
        assertEquals("11601 181 17 13313 208 1", resultats());
        saisit("");
        assertEquals("11601 181 17 13313 208 1", resultats());
    }

    @Test
    void choixDeLaFiPlaceRxSousLaFrequence()
    {
        saisit("145000");
        choisit("45.0 MHz");
        assertEquals("11600 181 16 8000 125 0", resultats());
        saisit("0");
        assertEquals("0 0 0 -3600 -56 -16", resultats());
        choisit("21.4 MHz");
        assertEquals("0 0 0 1712 26 48", resultats());
    }

    @Test
    void choixDuPasRecalculeTout()
    {
        saisit("145000");
        choisit("25.0 KHz");
        assertEquals("5800 90 40 6656 104 0", resultats());
    }

    @Test
    void filtreDeSaisie()
    {
        // Text.insert raises the Verify event as typing does, so each insertion is kept, altered
        // or dropped by the window's input filter. Only the final text is compared.
        assertEquals("-145.5", ui(() ->
        {
            Text text = trouve(Text.class, shell, null);
            text.setText("145");
            text.setSelection(3);
            text.insert("a");
            text.insert("12x");
            text.insert(".");
            text.insert(".");
            text.insert("59");
            text.insert("-");
            text.insert("1.5");
            text.setSelection(5, 6);
            text.insert("");
            text.setSelection(0);
            text.insert("-");
            return text.getText();
        }));
    }

    private void saisit(final String frequence)
    {
        ui(() ->
        {
            Text text = trouve(Text.class, shell, null);
            text.setText(frequence);
            // setText alone does not start the computation, so the test sends FocusOut itself with
            // an empty event, as leaving the field would.
            text.notifyListeners(SWT.FocusOut, new Event());
            return null;
        });
    }

    /**
     * Selects a radio as a click does: the one going off is notified first, then the one going on.
     */
    private void choisit(final String radio)
    {
        ui(() ->
        {
            Button choix = trouve(Button.class, shell, radio);
            // setSelection fires no Selection event and does not clear the other radios, so both
            // are done by hand. Every sibling is cast to Button, so the group must hold only
            // buttons.
            for (Control control : choix.getParent().getChildren()) {
                if (control != choix && ((Button) control).getSelection()) {
                    ((Button) control).setSelection(false);
                    control.notifyListeners(SWT.Selection, new Event());
                }
            }
            choix.setSelection(true);
            choix.notifyListeners(SWT.Selection, new Event());
            return null;
        });
    }

    /**
     * Ntx, Mtx, Atx, Nrx, Mrx and Arx as shown, each read from the label that follows its name.
     */
    private String resultats()
    {
        return ui(() ->
        {
            StringBuilder resultats = new StringBuilder();
            for (String nom : new String[] {"Ntx", "Mtx", "Atx", "Nrx", "Mrx", "Arx"}) {
                // Labels are matched on their exact text, trailing space included. A missing name
                // makes trouve return null, and the test then fails.
                Label label = trouve(Label.class, shell, nom + " = ");
                Control[] voisins = label.getParent().getChildren();
                // Stops one short of the end so that i + 1 stays in range. A name label with no
                // following sibling adds nothing.
                for (int i = 0; i < voisins.length - 1; i++) {
                    if (voisins[i] == label) {
                        resultats.append(resultats.length() > 0 ? " " : "");
                        resultats.append(((Label) voisins[i + 1]).getText());
                    }
                }
            }
            return resultats.toString();
        });
    }

    private <T> T ui(final Supplier<T> action)
    {
        // The one-element array lets the lambda, run on the UI thread, pass its result out.
        // syncExec blocks until it has run, so the value is set when it is read.
        Object[] resultat = new Object[1];
        display.syncExec(() -> resultat[0] = action.get());
        @SuppressWarnings("unchecked")
        T t = (T) resultat[0];
        return t;
    }

    private static <T extends Control> T trouve(final Class<T> type, final Control control,
            final String texte)
    {
        // Pre-order depth-first search: the control itself is tested before its children, and the
        // first match wins. A null text matches any control of the type.
        if (type.isInstance(control) && (texte == null || texte.equals(texte(control)))) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            for (Control enfant : ((Composite) control).getChildren()) {
                T trouve = trouve(type, enfant, texte);
                if (trouve != null) {
                    return trouve;
                }
            }
        }
        return null;
    }

    private static String texte(final Control control)
    {
        if (control instanceof Button) {
            return ((Button) control).getText();
        }
        // Only buttons and labels give a text here. Any other control yields null, so it never
        // matches a non-null text.
        return control instanceof Label ? ((Label) control).getText() : null;
    }
}
