/*
 * Runs when an operation on a regional selectivity criteria finishes and shows an
 * end-of-transaction dialog naming the action. After the dialog returns, it can print the document
 * or mail it to the address bound to a combo box. It then closes the document, or closes it and
 * starts a New operation, depending on the option chosen.
 */
package un.broker.selregcriteria.client.rules;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.selregcriteria.C_SelRegCriteria;
import un.broker.selregcriteria.D_SelRegCriteria;
import un.broker.selregcriteria.client.VD_SelRegCriteria;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;

public class R_EndOfTransaction extends Rule implements C_SelRegCriteria {
	
	private D_SelRegCriteria doc;
	private VD_SelRegCriteria vd;
	
	/**
	 * The document comes from the visual document and is cast, so vd must be bound to a
	 * D_SelRegCriteria.
	 */
	public R_EndOfTransaction(VD_SelRegCriteria vd) {
		this.vd = vd;
		this.doc = (D_SelRegCriteria) vd.getDocument();
	}
	
	public void apply(KernelEvent e) {
		OperationDoneEvent ev = (OperationDoneEvent) e;
		
		VisualForm vf = vd.getSelectedForm();
		KVisualPage vp = (KVisualPage) vf.getSelectedPage();
		
		// For example, a finished action named New yields "New" plus the translated "is done.".
		String message = ev.getFinalAction().getHumanName() + " " + lng("is done.");
		KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(
				DesktopMain.sharedInstance(), message);
		
		JCheckBox printDocument = new JCheckBox(lng("Print document"));
		KOuterPage mailPanel = new KOuterPage(vd);
		mailPanel.setLayout(new BorderLayout(15, 0));
		JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
		mailPanel.add(BorderLayout.WEST, sendTo);
		JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
		mailPanel.add(BorderLayout.CENTER, destinee);
		// This temporary field is bound to the combo box, and its string content is later used as
		// the mail recipient.
		DataField fld_destinee = mailPanel.tmp("fld_destinee");
		
		mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(), 
				"history_email_recievers");
		
		KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
		
		// The check boxes and the option are read only after the displayer returns, so showing the
		// dialog has to come first.
		int option = dlg.getOption();
		if (printDocument.isSelected())
			doc.fire(new KernelEvent(doc, 1026));
		if (sendTo.isSelected()) {
			SendMailEvent sme = new SendMailEvent(doc);
			sme.addTo(fld_destinee.getString(""));
			sme.setSubject(lng("Subject"));
			sme.setContent(lng("Body"));
			// With a CommitedServerEvent both the document and that event are attached. For any
			// other server event, including null, only the document is attached.
			if (ev.getServerEvent() instanceof CommitedServerEvent)
				sme.addAttachment(doc,(CommitedServerEvent)ev.getServerEvent());
			else
				sme.addAttachment(doc);
			doc.fire(sme);
		}
		// 1: close, 4: close and start a new one
		if (option == 1)
			doc.fire(new DoCloseEvent(ev.getDocument()));
		// Option values other than 1 and 4 leave the document open.
		if (option == 4) {
			doc.fire(new DoCloseEvent(ev.getDocument()));
			String ope="New";
			// The class name must be the fully qualified name of D_SelRegCriteria so the New
			// operation opens the same document type.
			doc.fire(new StartOperationEvent(doc, "un.broker.selregcriteria.D_SelRegCriteria", ope));
		}
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
