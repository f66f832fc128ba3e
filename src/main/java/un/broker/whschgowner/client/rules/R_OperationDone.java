/*
 * Tells the user that the change of goods ownership is done in an end-of-transaction dialog and
 * closes the document depending on the choice made there.
 */
package un.broker.whschgowner.client.rules;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;

import un.broker.whschgowner.C_WhsChgOwner;
import un.broker.whschgowner.D_WhsChgOwner;

/**
 * <p> Description : Rule qui affiche à l'utilisateur la détection de la fin de son opération. </p>
 */
public class R_OperationDone extends Rule implements C_WhsChgOwner {
    private D_WhsChgOwner doc;
    DataSet result;

    /**
     * Crée une nouvelle instance de <code>R_OperationDone</code>.
     */
    public R_OperationDone(D_WhsChgOwner doc) {

        this.doc = doc;
    }

    protected void apply(KernelEvent e) {
        boolean closeWindow = true;
        JLabel labelInfo = new JLabel();
        labelInfo.setOpaque(true);
        // The label is created empty and opaque and handed to the dialog along with the message
        // and the value 39.
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),
                lng("Change of goods ownership done"), 39, labelInfo);
        dlg.show();
        // The option is read after show returns; only option 1 fires a close event on the
        // document, and any other choice leaves it open.
        int option = dlg.getOption();
        if (option == 1)
            doc.fire(new DoCloseEvent(doc));
    }

    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
