package fr.galrino;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Vetoes text inserted into one Text field unless it could belong to a decimal number.
 */
public class VerifyDoubleListener implements VerifyListener
{
    private Text text;

    public VerifyDoubleListener(final Text text)
    {
        this.text = text;
    }

    @Override
	public void verifyText(final VerifyEvent event)
    {
        if (event.keyCode == SWT.DEL || event.keyCode == SWT.BS) {
        //Delete, backspace key
            event.doit = true;
        } else if (event.text != null && event.text.length() > 0) {
        // Only validate non null value
            // The text as it would read with the chunk in place; a "0" added at its end lets the
            // start of a number, such as "-", "." or "-.", parse.
            String nouveau = text.getText().substring(0, event.start) + event.text
                    + text.getText().substring(event.end) + "0";
            if (event.text.equals("-")) {
            //Negative value allowed in front of the number only
                event.doit = isDoubleValue(nouveau);
            } else if (event.text.equals(".")) {
            //Real number detection
                event.doit = isDoubleValue(nouveau);
                        //Accept value if no other '.' is left in the text
            } else {
                // Each inserted chunk, whether a typed character or a pasted string, must parse on
                // its own, which refuses a lone letter, and joined with the existing text.
                event.doit = isDoubleValue(event.text) && isDoubleValue(nouveau);
            }
        } else {
            // Empty insertions, such as cutting a selection, are always allowed.
            event.doit = true;
        }
    }

    public boolean isDoubleValue(final String doubleValue)
    {
        try {
            Double.parseDouble(doubleValue);
        } catch (final NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}
