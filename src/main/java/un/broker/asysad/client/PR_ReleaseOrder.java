/*
 * Produces the release-order PDF for a declaration and shows it, or shows an error dialog. apply
 * starts a print dialog and then takes one of two paths. When the document has an open,
 * uncommitted transaction, it sends middle event 4029 through the document. Otherwise it builds
 * criteria from the triggering event's source plus LNG and LCT, and sends event 4029 to the server
 * through the document's parent shortcut. Both paths read the result's PDF element as a zipped
 * byte array, and the print dialog is closed before the outcome is shown.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.ServerEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.JasperPrintingToolClient;

public class PR_ReleaseOrder extends Rule {

	private D_asysad doc;

	public PR_ReleaseOrder(D_asysad doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent kernelevent) {
		// The returned id must reach endPrintDialog on every exit after this point, including the
		// early returns below.
		int dlgId = JasperPrintingToolClient.startPrintDialog();
		byte[] zippedPDF = null;
		DataSet source = null;

		// there exist unsaved changes in the doc do original processing
		if ((doc.getTransaction() != null) && !doc.isDocumentCommited()) {
			TransactionEvent te = doc.applyMiddleEvent(4029, new DataSet());
			// The NO_AGENT_CLEAR and EMPTY checks run only when the global property is not exactly
			// "Y"; a missing property counts as not "Y". When the checks are skipped, the result
			// still goes on to the PDF check.
			if (!"Y".equals(GlobalConfigUtilities.getProperty("Client.un.asybrk.asysad.releaseOrderItems"))
					&& (te.getResult() != null) && (te.getResult().de("ERR") != null)) {
				// The ERR value is read with an empty default and trimmed, so surrounding spaces
				// do not stop the match.
				if (te.getResult().de("ERR").getString("").trim().equals("NO_AGENT_CLEAR")) {
					JasperPrintingToolClient.endPrintDialog(dlgId);
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Operation not permitted. Waybill release still pending."), "Cannot process Customs Release", 0);
					JasperPrintingToolClient.endPrintDialog(dlgId);
					return;
				}

				if (te.getResult().de("ERR").getString("").trim().equals("EMPTY")) {
					JasperPrintingToolClient.endPrintDialog(dlgId);
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Operation not permitted. Release-Order query returned no data."), "Cannot process Customs Release", 0);
					JasperPrintingToolClient.endPrintDialog(dlgId);
					return;
				}
			}
			if ((te.getException() == null) && (te.getResult() != null) && ((te.getResult().de("PDF")) != null)) {
				zippedPDF = (byte[]) te.getResult().de("PDF").getContent();
			}


			// no updates pending, process on server side
		} else {
			source = (DataSet) kernelevent.getSource();

			if ((source != null) && (source.getContent() != null) && (source.getName() != null)) {

				// if this is print only the corresponding substructure has been sent
				// add to criteria
				DataSet criteria = new DataSet();
				// Only the source's single named element is forwarded: a source named X becomes
				// one element X in criteria holding the same content.
				criteria.add((String) source.getName()).tryToSetContent(source.getContent());

				criteria.add("LNG").copyFrom(doc.de("LNG"));
				criteria.add("LCT").copyFrom(doc.de("LCT"));



				// contact server for generating the report
				BinderShortcut bs = doc.getParentShortcut();
				ServerEvent se = new ServerEvent(criteria, 4029);
				try {
					se = ConnectionToServer.getConnection().applyEvent(bs.getBinderName(), bs.getShortcutId(), se);
					source = (DataSet) se.getSource();
					if ((source != null) && (source.de("PDF") != null)) {
						zippedPDF = (byte[]) source.de("PDF").getContent();
					}

				} catch (Exception e) {
					// A failed server call is only printed here; zippedPDF stays null, so the
					// error dialog below is shown.
					e.printStackTrace();
				}
			}
		}

		// remove the printing dialogue and show a message that there was an exception or do the print
		JasperPrintingToolClient.endPrintDialog(dlgId);
		if (zippedPDF != null) {
			JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
		} else {
			// message about the incorrect server call
			KOptionPane.showMessageDialog(
					DesktopMain.sharedInstance(),
					lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."),
					lng("ERROR on creating the report"),
					0);
		}

	}

	/**************************************************************************************
	 * lng('un.asybrk','')
	 **************************************************************************************/
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
