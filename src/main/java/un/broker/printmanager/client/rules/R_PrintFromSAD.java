/*
 * Takes a print request, copies its identifying fields into the printer-manager document, adds a
 * progress bar for the job, and asks the server to produce the print. The request comes from an
 * R_PrinterManagerEvent with ID 2027, or on GUI init from the "hidden" field of the parent
 * shortcut. Exit notes go to server event 2028 and come back as a zipped PDF, which
 * JasperPrintingToolClient shows. Other documents go to event 2025; up to two returned PDFs are
 * written to temporary files and opened in the system browser. The rule is registered to wait on
 * the document's DOCUMENT_CLOSED event.
 */
package un.broker.printmanager.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.OSBrowser;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.BinderShortcut;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.printmanager.D_PrinterManager;
import un.broker.printmanager.client.VD_PrinterManager;
import un.kernel.util.JasperPrintingToolClient;

public class R_PrintFromSAD extends AsynchronousRule {

	private D_PrinterManager doc=null;
	private VD_PrinterManager vd = null;


	public R_PrintFromSAD(D_PrinterManager doc, VD_PrinterManager vd) {
		this.doc = doc;
		this.vd = vd;
		
		supportMultiThread(true);
		
		addWaitEvent(doc, KernelEventConstants.DOCUMENT_CLOSED);
	}

	/**
	 * Builds the label shown on the progress bar. For an exit note it joins year, series and
	 * number, so Y, S and N give "Y S N". For other documents it joins office code, year,
	 * declaration code and reference with spaces.
	 */
	private String retrieveDocumentKey (DataSet doc, String docType) {
		if ("EXITNOTE".equals(docType)) {
			return (doc.ds("IDE").de("YEA").getContentString () + " " + 
					doc.ds("IDE").de("SER").getContentString () + " " + 
					doc.ds("IDE").de("NBR").getContentString ());
		} else {
			return (doc.ds("CUO").de("COD").getContentString () + " " + 
					doc.ds("DEC").de("YER").getContentString () + " " + 
					doc.ds("DEC").de("COD").getContentString () + " " + 
					doc.ds("DEC").de("REF").getContentString ());
		}
	}
	
	public void perform(KernelEvent e) {
		DataSet hiddenData = null;
		// The cast assumes that any event with ID 2027 reaching this rule is an
		// R_PrinterManagerEvent.
		if (e.getID() == 2027) {
			 hiddenData = ((R_PrinterManagerEvent) e).getData();
		} else {
			// On GUI init the request arrives through the parent shortcut's "hidden" DataField,
			// whose content must be a DataSet.
			BinderShortcut sh = doc.getParentShortcut();
			DataField hiddenDataTmp = (DataField) sh.getData("hidden");
			hiddenData = (DataSet) hiddenDataTmp.getContent();
		}
		
		// With no request data, nothing is printed and no progress bar is added.
		if (hiddenData != null) {
			// ---------------------------------------------------
			// PRINTING EXIT NOTE
			if ("EXITNOTE".equals(hiddenData.de("EDOC").getString(""))) {
				doc.ds("IDE").de("YEA").tryToSetContent (hiddenData.ds("normal").ds("IDE").de("YEA").getContent());
				doc.ds("IDE").de("SER").tryToSetContent (hiddenData.ds("normal").ds("IDE").de("SER").getContent());
				doc.ds("IDE").de("NBR").tryToSetContent (hiddenData.ds("normal").ds("IDE").de("NBR").getContent());
				// The page may not exist yet or may already be destroyed, so a bar is added only
				// when both the form and the page are present.
				if (vd.getVf_PrinterManager() != null && vd.getVf_PrinterManager().getVp_PrinterManager() != null) {
					String keyDec = retrieveDocumentKey (doc, hiddenData.de("EDOC").getString(""));
					// Exit notes read the job key from INSTANCE_ID, while the SAD path reads
					// instanceId; this key also identifies the bar in later server progress
					// notifications.
					Integer progressKey = hiddenData.ds("KEY").de("INSTANCE_ID").getContentInteger();
					vd.getVf_PrinterManager().getVp_PrinterManager().addProgressBar(keyDec,progressKey);
				}
			} else {
			// ---------------------------------------------------
			// PRINTING SAD
				// Fill in the Fields:
				doc.ds("REG").de("NBR").tryToSetContent (hiddenData.ds("normal").ds("REG").de("NBR").getContent());
				doc.ds("REG").de("SER").tryToSetContent (hiddenData.ds("normal").ds("REG").de("SER").getContent());
				doc.ds("REG").de("DAT").tryToSetContent (hiddenData.ds("normal").ds("REG").de("DAT").getContent());
				doc.ds("REG").changeOriginalContent();

				doc.ds("AST").de("NBR").tryToSetContent (hiddenData.ds("normal").ds("AST").de("NBR").getContent());
				doc.ds("AST").de("SER").tryToSetContent (hiddenData.ds("normal").ds("AST").de("SER").getContent());
				doc.ds("AST").de("DAT").tryToSetContent (hiddenData.ds("normal").ds("AST").de("DAT").getContent());
				doc.ds("AST").changeOriginalContent();

				doc.ds("CUO").de("COD").tryToSetContent(hiddenData.ds("normal").ds("CUO").de("COD").getContent());
				doc.ds("CUO").de("NAM").tryToSetContent(hiddenData.ds("normal").ds("CUO").de("NAM").getContent());
				doc.ds("CUO").changeOriginalContent();

				doc.ds("DEC").de("COD").tryToSetContent(hiddenData.ds("normal").ds("DEC").de("COD").getContent());
				// Reference number and year come from the nested REF segment of the source DEC,
				// but they are stored directly in DEC.REF and DEC.YER here.
				doc.ds("DEC").de("REF").tryToSetContent(hiddenData.ds("normal").ds("DEC").ds("REF").de("NBR").getContent());
				doc.ds("DEC").de("YER").tryToSetContent(hiddenData.ds("normal").ds("DEC").ds("REF").de("YER").getContent());
				doc.ds("DEC").changeOriginalContent();
				if (vd.getVf_PrinterManager() != null && vd.getVf_PrinterManager().getVp_PrinterManager() != null) {
					String keyDec = retrieveDocumentKey (doc, "SAD");
					Integer progressKey = hiddenData.ds("KEY").de("instanceId").getContentInteger();
					vd.getVf_PrinterManager().getVp_PrinterManager().addProgressBar(keyDec,progressKey);
				}
			}
			// Only the KEY segment and the document's LNG value go to the server, not the copied
			// identification fields.
			DataSet keyAndLangToServer = new DataSet();
			keyAndLangToServer.seg("KEY").copyFrom( hiddenData.ds("KEY"));
			keyAndLangToServer.add("LNG").tryToSetContent(doc.de("LNG").getContent());
			TransactionEvent te = null;
			if ("EXITNOTE".equals(hiddenData.de("EDOC").getString(""))) {
				// The returned TransactionEvent carries either an exception or a result, and the
				// code below inspects both.
				te = doc.applyMiddleEvent(2028, keyAndLangToServer);
			} else {
				te = doc.applyMiddleEvent(2025, keyAndLangToServer);
			}
			DataSet prtDataSet = null;
			if ("EXITNOTE".equals(hiddenData.de("EDOC").getString(""))) {
				// A server exception, a missing result and a missing PDF1 all show the same error
				// dialog.
				if (te.getException() != null) {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR: Print failed, please contact your administrator"), "", 0);
				} else if (te.getResult() != null && ((DocumentRead_Item)(te.getResult().getContent())).getDataSet().de("PDF1") != null && 
						((DocumentRead_Item)(te.getResult().getContent())).getDataSet().de("PDF1").getContent() != null) {
					// For exit notes PDF1 holds zipped bytes, which are passed unchanged to the
					// print tool.
					byte[] zippedPDF = (byte[]) ((DocumentRead_Item)(te.getResult().getContent())).getDataSet().de("PDF1").getContent();
					JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
				} else {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR: Print failed, please contact your administrator"), "", 0);
				}
			} else {
			if (te.getException()==null) {
				if (te.getResult() != null && te.getResult().getContent() != null) {
					DataSet dest = te.getResult();
					DocumentRead_Item item = (DocumentRead_Item)(dest.getContent());
					
					// Items of type 3 produce no output at all.
					if (item.getType() != 3) {
						prtDataSet = item.getDataSet();
						if (prtDataSet.de("PDF1") != null) {
							File temp = null;
							boolean onePdf = false;
							try {
								byte[] result=(byte[])prtDataSet.de("PDF1").getContent();
								// A null or empty PDF1 creates no file. An IOException while
								// writing deletes the partial temp file, and the second PDF is
								// still tried.
								if ((result!=null)&&(result.length>0)){
									temp = File.createTempFile("PDF", ".pdf");
									onePdf = true;
									OutputStream out = new FileOutputStream(temp);
									out.write(result);
									out.close();
								}
							} catch (IOException io_exp) { 
								if (temp != null) {
									temp.delete();
									temp = null;
								}
							}				
					
							File temp2=null;
							boolean twoPdf = false;
							try{
								byte[] result2=(byte[])prtDataSet.de("PDF2").getContent();
					
								// The optional second PDF is handled the same way, in its own temp
								// file.
								if ((result2!=null)&&(result2.length>0)){
										temp2 = File.createTempFile("PDF_2", ".pdf");
										twoPdf = true;
										OutputStream out = new FileOutputStream(temp2);
										out.write(result2);
										out.close();
								}
				
							} catch (IOException io_exp) { 
								if (temp2 != null) {
									temp2.delete();
									temp2 = null;
								}
							}
							try {
								// Each written file is opened in the system browser through its
								// file URL; any exception while opening is caught and ignored.
								if (onePdf) {
									OSBrowser.displayURL(temp.toURI().toURL().toString());
								}
								if (twoPdf) {
									OSBrowser.displayURL(temp2.toURI().toURL().toString());
								}
							} catch (Exception e1) {}
						}
					}
				}
			}
			}
		}
	}
	
	/**
	 * To reference the International Text Object
	 */
	private static String lng(String property) {
		// Looks up the localised text for the given key in the un.asybrk message set through
		// IntlObj.
		return (IntlObj.createMessage("un.asybrk", property));
	}	
	
}
