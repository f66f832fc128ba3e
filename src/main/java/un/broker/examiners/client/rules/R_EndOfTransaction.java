package un.broker.examiners.client.rules;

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

import un.broker.examiners.C_Examiners;
import un.broker.examiners.D_Examiners;
import un.broker.examiners.client.VD_Examiners;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;

/**
 * This class implements the dialog shown after a transaction done.      <BR>
 */

public class R_EndOfTransaction extends Rule implements C_Examiners {
	private D_Examiners doc;
	private VD_Examiners vd;

	/**
	 * The document is read from the view once, here; later changes to the view's document are not
	 * picked up.
	 */
	public R_EndOfTransaction(VD_Examiners vd) {
		this.vd = vd;
		doc = (D_Examiners) vd.getDocument();
		return;
	}

	public void apply(KernelEvent e) {
		// Only OperationDoneEvent may reach this rule; any other event type fails on this cast.
		OperationDoneEvent ev = (OperationDoneEvent) e;
		VisualForm vf = vd.getSelectedForm();
		KVisualPage vp = (KVisualPage) vf.getSelectedPage();

		String message =
			ev.getFinalAction().getHumanName() + " " + lng("is done.");

		KEndOfTransactionDialog dlg =
			new KEndOfTransactionDialog(
				DesktopMain.sharedInstance(),
				message);

		JCheckBox printDocument = new JCheckBox(lng("Print document"));
		dlg.addSelectionComponent(printDocument);

		// Create a special panel with a check box and a combo box for e-mail functionality
		KOuterPage mailPanel = new KOuterPage(vd);
		mailPanel.setLayout(new BorderLayout(15, 0));
		JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
		mailPanel.add(BorderLayout.WEST, sendTo);
		// The combo box comes from a shared pool rather than being created here.
		JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
		mailPanel.add(BorderLayout.CENTER, destinee);
		DataField fld_destinee = mailPanel.tmp("fld_destinee");
		mailPanel.addFacet(
			destinee,
			fld_destinee,
			KVisualDocument.fmt_ANY35(),
			"history_email_recievers");
		dlg.addSelectionComponent(mailPanel);

		KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);

		// The check boxes and the option are read only after the displayer returns, so they hold
		// the user's final choice.
		int option = dlg.getOption();

		// If the print check box is selected: Print the document
		if (printDocument.isSelected()) {
			// Printing and mail are fired before any close below, so both still act on the open
			// document.
			doc.fire(new KernelEvent(doc, 1034));
		} 

		// If the e-mail to is selected: Send an e-mail to the user added to the combo field
		if (sendTo.isSelected()) {
			SendMailEvent sme = new SendMailEvent(doc);
			// The address is taken as typed and may be blank.
			sme.addTo(fld_destinee.getString(""));
			sme.setSubject(lng("Subject"));
			sme.setContent(lng("Body"));
			// A committed server event is attached along with the document; otherwise only the
			// document is attached.
			if (ev.getServerEvent() instanceof CommitedServerEvent) {
				sme.addAttachment(
					doc,
					(CommitedServerEvent) ev.getServerEvent());
			} else {
				sme.addAttachment(doc);
			} // end if

			doc.fire(sme);
		} // end if

		if (option == 1) { // Exit option has been selected: Fire a done'n'close event
			doc.fire(new DoCloseEvent(ev.getDocument()));
		} 
	
		if (option == 4) { // Repeat option has been selected: Fire a done'n'close and a begin'n'repeat event
			// The current document is closed before the new one is started, so the repeat begins
			// with a fresh New of D_Examiners.
			doc.fire(new DoCloseEvent(ev.getDocument()));
			String ope = "New";
			doc.fire(new StartOperationEvent(doc, "un.broker.examiners.D_Examiners", ope));
		} // end if
	} // end apply

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
} // end class
