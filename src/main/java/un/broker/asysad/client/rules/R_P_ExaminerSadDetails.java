/*
 * Asks the middle tier for a PDF report of the declaration and opens it for the user. perform
 * sends a cloned copy of the document's "normal" data, with numbered sub-datasets trimmed, plus
 * its keys. It then checks the ERR and PDF elements of the result. A valid PDF is written to a
 * temporary file and opened through OSBrowser, while a non-modal wait dialog from StartPrint stays
 * open until EndPrint closes it.
 */
package un.broker.asysad.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.OSBrowser;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Action for R_P_ExaminerSadDetails
 */
public class R_P_ExaminerSadDetails extends AsynchronousRule implements C_asysad {

	private VD_asysad vd = null;

	private boolean bPreview = false;

	private D_asysad doc;
	/**
	 * Wait dialog set by StartPrint and closed by EndPrint; it stays null until StartPrint first
	 * runs.
	 */
	private KEndOfTransactionDialog dlg = null;

	/** Creates a new instance of R_P_ExaminerSadDetails */
	public R_P_ExaminerSadDetails(VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;

		// To support multi thread
		supportMultiThread(true);

		addWaitEvent(doc, KernelEventConstants.DO_CLOSE_DOCUMENT);
	}

	// constructor in the case of a preview.
	public R_P_ExaminerSadDetails(boolean bPreview, VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
		this.bPreview = bPreview;

		// To support multi thread
		supportMultiThread(true);

		addWaitEvent(doc, KernelEventConstants.DO_CLOSE_DOCUMENT);
	}

	public void perform(KernelEvent e) {

		D_asysad sad = null;
		sad = (D_asysad) (e.getSource());
		// Trimming is applied to the result of clone(), not to sad.ds("normal") itself.
		DataSet sadNormal = (DataSet) sad.ds("normal").clone();

		// Suppress all kNumberedSubdataSet empty data
		tryToTrim(sadNormal);

		DataSet sadAll = new DataSet();
		sadAll.addData(sadNormal);

		// Add Keys
		DataSet sadKeys = (DataSet) sad.ds("keys").clone();
		sadAll.addData(sadKeys);

		// CALL THE MIDDLE.
		TransactionEvent te = doc.applyMiddleEvent(11037, sadAll);

		// When the transaction reports an exception or returns no result, perform ends without any
		// dialog.
		if (te.getException() == null) {
			if (te.getResult() != null) {
				if (te.getResult().de("PDF") != null) {
					// ERR is examined only when a PDF element exists. NOT_REGISTERED shows a
					// warning and returns before any wait dialog opens.
					if ("NOT_REGISTERED".equals(te.getResult().de("ERR").getContentString())) {
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declaration not registered"),
								lng("Empty report"), 2);
						return;
					} else {
						// The wait dialog opens before the file is written, and EndPrint below
						// closes it on every later path.
						StartPrint();

						File temp = null;
						boolean onePdf = false;
						try {
							byte[] result = (byte[]) te.getResult().de("PDF").getContent();
							// A null or empty byte array writes no file, so onePdf stays false and
							// nothing is opened.
							if (result != null && result.length > 0) {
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
						try {
							if (onePdf) {
								OSBrowser.displayURL(temp.toURL().toString());
							}
						} catch (Exception e1) {
							EndPrint();
						}

					}
				}
				// Reached for any non-null result, with or without a PDF element. EndPrint does
				// nothing while dlg is null.
				EndPrint();
				return;
			}
		}
	}

	/**
	 * Trim all KNumberedSubDataSet
	 * 
	 * @param set
	 */
	private void tryToTrim(DataSet set) {

		// ----------------------------------------------------
		class Trimmer implements DataSet.RunnableOnData {

			/**
			 * Only KNumberedSubDataSet nodes pass check. applyBeforeTree trims the node it
			 * receives, and applyAfterTree does nothing.
			 */
			public boolean check(Data data) {
				return (data instanceof KNumberedSubDataSet);
			}

			public void applyBeforeTree(Data data) {
				KNumberedSubDataSet elem = (KNumberedSubDataSet) data;
				elem.trim();
			}

			public void applyAfterTree(Data data) {
			}
		}
		// ----------------------------------------------------

		set.doDownwards(new Trimmer());
	}

	protected void StartPrint() {
		// Non-modal, so perform keeps running while the message is shown.
		dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Printing ..."), 0, null);
		dlg.setTitle(lng("Please wait"));
		dlg.setModal(false);
		dlg.setVisible(true);
	}

	protected void EndPrint() {
		if (dlg != null) {
			dlg.setVisible(false);
			dlg.dispose();
		}
	}

	/**
	 * True when Integer.parseInt accepts the text. "-7" gives true, while "12a", "2147483648"
	 * (overflow) and null give false.
	 */
	public static boolean isValidInteger(String nbr) {
		boolean isValid = true;
		try {
			Integer.parseInt(nbr);
		} catch (Exception ex) {
			isValid = false;
		}
		return isValid;
	}

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
