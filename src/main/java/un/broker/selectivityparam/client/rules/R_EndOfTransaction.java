/*
 * Shows the end-of-transaction dialog when an operation on a selectivity parameter finishes, then
 * acts on the user's choices. For final actions 257 and 258 the message comes from a result code
 * in the server data set; any other action is reported as its name followed by "is done.". After
 * the dialog returns, the checkbox states fire kernel events 1025 and 1026 or a mail event. The
 * chosen option may close the document and start a new one.
 */
package un.broker.selectivityparam.client.rules;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.selectivityparam.C_SelectivityParam;
import un.broker.selectivityparam.D_SelectivityParam;
import un.broker.selectivityparam.client.VD_SelectivityParam;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;

public class R_EndOfTransaction extends Rule implements C_SelectivityParam {
    private D_SelectivityParam doc;

    private VD_SelectivityParam vd;

    public R_EndOfTransaction(VD_SelectivityParam view) {
        this.vd = view;
        this.doc = (D_SelectivityParam) view.getDocument();
    }

    public void apply(KernelEvent e) {
        String msg = null;
        OperationDoneEvent ev = (OperationDoneEvent) e;
        JLabel labelInfo = new JLabel();
        labelInfo.setOpaque(true);
        // Example: final action 257 takes the else branch and its message depends on COD; an
        // action with any other ID yields "<human name> is done.".
        if ((ev.getFinalAction().getID() != 257)
                && (ev.getFinalAction().getID() != 258)) {
            msg = ev.getFinalAction().getHumanName() + " " + lng("is done.");
        } else {
            DataSet result = ev.getServerEvent().getDataSet();
            int resultCode = result.de("COD").getInt();
            System.out.println("Result received in R_EndOfTransaction = "
                    + resultCode);
            // Codes 1154 and 1155 select the two qualified messages; every other code gives the
            // plain "Validation done".
            if (resultCode == 1154) {
                msg = lng("Validation is done but timer is not running");
            } else if (resultCode == 1155) {
                msg = lng("Validation is done but job is inexistent");
            } else {
                msg = lng("Validation done");
            }
        }
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(
                DesktopMain.sharedInstance(), msg, labelInfo);
        JCheckBox printDocument = new JCheckBox(
                lng("Print Selectivity Parameters document"));
        JCheckBox printDocumentCondensed = new JCheckBox(lng("Print hardcopy"));
        dlg.addSelectionComponent(printDocumentCondensed);
        // The mail row is a KOuterPage bound to this view, so its combo box can carry a facet on
        // the temporary field fld_destinee, linked to the history list history_email_recievers.
        KOuterPage mailPanel = new KOuterPage(this.vd);
        mailPanel.setLayout(new BorderLayout(15, 0));
        JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
        mailPanel.add("West", sendTo);
        JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
        mailPanel.add("Center", destinee);
        DataField fld_destinee = mailPanel.tmp("fld_destinee");
        mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(),
                "history_email_recievers");
        dlg.addSelectionComponent(mailPanel);
        KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
        // The option and the checkbox states are read only after showKEndOfTransaction returns.
        int option = dlg.getOption();
        if (printDocument.isSelected()) {
            this.doc.fire(new KernelEvent(this.doc, 1025));
        }
        if (printDocumentCondensed.isSelected()) {
            this.doc.fire(new KernelEvent(this.doc, 1026));
        }
        if (sendTo.isSelected()) {
            SendMailEvent sme = new SendMailEvent(this.doc);
            // The recipient address is the temporary field's text, defaulting to an empty string.
            sme.addTo(fld_destinee.getString(""));
            sme.setSubject(lng("Subject"));
            sme.setContent(lng("Body"));
            // When the operation produced a committed server event, it is passed along with the
            // attachment; otherwise only the document is attached.
            if (ev.getServerEvent() instanceof CommitedServerEvent)
                sme.addAttachment(this.doc, (CommitedServerEvent)ev.getServerEvent());
            else
                sme.addAttachment(this.doc);
            this.doc.fire(sme);
        }
        // Option 1 only closes the document; option 4 closes it and then starts a New operation on
        // D_SelectivityParam; other values leave it open.
        if (option == 1)
            this.doc.fire(new DoCloseEvent(ev.getDocument()));
        if (option == 4) {
            this.doc.fire(new DoCloseEvent(ev.getDocument()));
            this.doc.fire(new StartOperationEvent(this.doc,
                    "un.broker.selectivityparam.D_SelectivityParam", "New"));
        }
    }
	
	private static String lng(String property)	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
