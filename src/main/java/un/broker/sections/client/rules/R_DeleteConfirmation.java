/*
 * Asks the user to confirm before a section is deleted. For operation 262 it shows the trimmed
 * code of the section selected in the finder in a confirm dialog. It consumes the prepare-to-send
 * event unless the answer is 0.
 */
package un.broker.sections.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.sections.C_Sections;

/**
 * Displays a message to the user asking him to confirm deletion of the Section
 *
 */
public class R_DeleteConfirmation extends Rule implements C_Sections
{
    public void apply (KernelEvent e)
    {
        PrepareDocumentToSendEvent ev       = (PrepareDocumentToSendEvent) e;
        int                        op       = ev.getOperation().getID();
        DataSet                    doc      = null;
        int                        answer   = 0;

        // Events with any other operation ID pass through untouched.
        if (op == 262)
        {
            doc = ev.getFinderSelectedDocument();
            // When nothing is selected in the finder, no dialog is shown and the event is not
            // consumed.
            if (doc != null)
            {
                MessageFormat formater = new MessageFormat( lng( "Do you want to delete section: {0}? please confirm..." ) );
                answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), formater.format( new Object[]{doc.de("COD").getString("").trim()} ), lng("Confirmation"), 2, 3, null);
                // The code is trimmed before it goes into the message: a COD of "S01  " is shown
                // as "S01". Any answer other than 0, including closing the dialog, consumes the
                // event.
                if (answer != 0)
                {
                    ev.consume();
                    return;
                }
            }
            return;
        }
    }

    private static String lng ( String property )
    {
        return IntlObj.createMessage( "un.asybrk", property );
    }
}
