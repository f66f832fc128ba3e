/*
 * Client rule that asks the server for the item exit note print and shows it. apply opens a print
 * progress dialog and sends middle event 2030 with an empty data set through the document passed
 * to the constructor. It then closes the dialog on each of its three outcomes: server exception,
 * missing PDF content, or success. A message box is shown only after the dialog has been closed.
 */
package un.broker.itemexitnote.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.itemexitnote.C_ItemExitNote;
import un.broker.itemexitnote.D_ItemExitNote;
import un.kernel.util.JasperPrintingToolClient;

public class PR_ItemExitNote extends Rule implements C_ItemExitNote {

	private D_ItemExitNote docItemExitNote;
	public PR_ItemExitNote(D_ItemExitNote doc) {
		docItemExitNote = doc;
	}

	protected void apply(KernelEvent e) {
		// The returned id must be handed back to endPrintDialog on every branch below. Otherwise
		// the progress dialog stays open.
		int dlgID = JasperPrintingToolClient.startPrintDialog();

		DataSet source = new DataSet();
		// The request carries no data. The server works from the document state, and the reply is
		// expected under the "PDF" element of the result.
		TransactionEvent te = docItemExitNote.applyMiddleEvent(2030, source);
		if (te.getException() != null) {
			JasperPrintingToolClient.endPrintDialog(dlgID);
			KOptionPane
					.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."),
							"ERROR on creating the report", 0);
		} else if (te.getResult() == null || te.getResult().de("PDF") == null || te.getResult().de("PDF").getContent() == null) {
			JasperPrintingToolClient.endPrintDialog(dlgID);
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
							lng("ERROR: Problem occur during the print creation on the server, please contact your administrator."),
							"ERROR on creating the report", 0);
		} else {
			// The content must be a byte array, which is passed on as a zipped PDF. Any other
			// content type makes this cast throw.
			byte[] zippedPDF = (byte[]) (byte[])te.getResult().de("PDF").getContent();
			JasperPrintingToolClient.endPrintDialog(dlgID);
			JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);

		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
