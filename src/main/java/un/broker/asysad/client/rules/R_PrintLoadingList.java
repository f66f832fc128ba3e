/*
 * Asynchronous rule that prints the source document of the event through the server. perform
 * clones its "normal" data. Unless the event ID is 2146, it asks for blank or pre-printed paper,
 * sets BCK_GRD, adds the "keys" data and sends middle event 1055. For ID 2146 it removes the ITM
 * set and sends 1056 without keys or a paper choice. StartPrint shows a non-modal wait dialog
 * before the call and EndPrint closes it afterwards. Non-empty PDF1 and PDF2 bytes from the reply
 * are written to temporary files and opened through OSBrowser.
 */
package un.broker.asysad.client.rules;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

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

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.client.KOuterPage;

public class R_PrintLoadingList extends AsynchronousRule {

	private VD_asysad	vd;

	private boolean		bPreview;

	private D_asysad	doc;

	// the dlg is the end of transaction dialog, that is shown and closed on
	// demand
	private KEndOfTransactionDialog dlg = null;

	public R_PrintLoadingList(VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
		
		// Both constructors turn on multi-thread support and register the document's
		// DO_CLOSE_DOCUMENT event with addWaitEvent.
		this.supportMultiThread(true);
		
		addWaitEvent(doc, KernelEventConstants.DO_CLOSE_DOCUMENT);
		
	}

	public R_PrintLoadingList(boolean bPreview, VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
		this.bPreview = bPreview;

		this.supportMultiThread(true);
		
		addWaitEvent(doc, KernelEventConstants.DO_CLOSE_DOCUMENT);
	}

	public void perform(KernelEvent e) {
		D_asysad sad = null;

		sad = (D_asysad) e.getSource();

		// clone only the normal data, keys will be done afterwards
		DataSet sadNormal = (DataSet) sad.ds("normal").clone();

		boolean printSad = e.getID() != 2146;

		if (printSad) {
			// 1 means blank paper, 0 pre-printed and 2 not confirmed. A result of 2 consumes the
			// event before anything is sent, and 0 sets BCK_GRD to false.
			int backGroundInt = printWithBackground();
			boolean backGround = true;
			if (backGroundInt == 0) {
				backGround = false;
			}
			if (backGroundInt == 2) {
				e.consume();
				return;
			}

			sadNormal.add("BCK_GRD").tryToSetContent(backGround);
		}

		tryToTrim(sadNormal);

		// clone the keys and add to be sent
		DataSet sadAll = new DataSet();
		sadAll.addData(sadNormal);

		if (printSad) {
			DataSet sadKeys = (DataSet) sad.ds("keys").clone();
			sadAll.addData(sadKeys);
		} else
			sadNormal.removeData(sadNormal.ds("ITM"));

		// show the printing dialog, do not wait for this to be closed
		StartPrint();

		// fetch the blocks via the server event
		TransactionEvent te = doc.applyMiddleEvent(
				printSad ? 1055 : 1056,
						sadAll);

		// The PDFs are handled only when the reply has no exception, has a result and contains
		// PDF1. Otherwise only the wait dialog is closed.
		if (te.getException() == null) {
			if (te.getResult() != null) {
				if (te.getResult().de("PDF1") != null) {
			
					
					File temp = null;
					boolean onePdf = false;
					try
					{ 
						byte[] result = (byte[] )te.getResult().de("PDF1").getContent();
						// An empty or null PDF1 creates no file and leaves onePdf false.
						if (result != null && result.length>0)
						{
							temp = File.createTempFile("PDF", ".pdf");
							onePdf = true;
							OutputStream out = new FileOutputStream(temp);
							out.write(result);
							out.close();
						}

					}catch(IOException io_exp){
						// A file whose write failed is deleted and its reference cleared.
						if (temp != null){
							temp.delete();
							temp = null;
						}
					}

					File temp2 = null;
					boolean twoPdf = false;

					try
					{ 
						// PDF2 is optional, and when it is absent twoPdf stays false.
						byte[] result2 = te.getResult().de("PDF2") != null ? (byte[] )te.getResult().de("PDF2").getContent() : null;

						if (result2 != null && result2.length>0)
						{
							temp2 = File.createTempFile("PDF_2", ".pdf");
							twoPdf = true;
							OutputStream out = new FileOutputStream(temp2);
							out.write(result2);
							out.close();
						}

					}catch(IOException io_exp){
						if (temp2 != null){
							temp2.delete();
							temp2 = null;
						}
					}

					// Failures to open a PDF are caught here, so EndPrint is still reached.
					try{
						if(onePdf){
							OSBrowser.displayURL(temp.toURI().toURL().toString());
						}
						if(twoPdf){
							OSBrowser.displayURL(temp2.toURI().toURL().toString());
						}
					}catch(Exception e4){

					}
				}
			}
		}
		// finally end it
		EndPrint();
	}

	/**
	 * Calls trim on every KNumberedSubDataSet that doDownwards finds, before visiting its
	 * children.
	 */
	private void tryToTrim(DataSet set) {

		set.doDownwards(new DataSet.RunnableOnData() {

			public boolean check(Data data) {
				return data instanceof KNumberedSubDataSet;
			}

			public void applyBeforeTree(Data data) {

				((KNumberedSubDataSet) data).trim();

			}

			public void applyAfterTree(Data data) {

			}
		});

	}

	/**
	 * The dialog is non-modal, so perform goes on to the server call. It is kept in dlg so that
	 * EndPrint can hide and dispose of it.
	 */
	protected void StartPrint() {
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
	 * The blank-paper button starts selected. Option 1 from the dialog gives 1 or 0 depending on
	 * the selection, and any other option keeps 2.
	 */
	private int printWithBackground() {
		int bPrint = 2;
		JRadioButton p_with = new JRadioButton(lng("Print on blank paper"),
				null, true);
		JRadioButton p_without = new JRadioButton(
				lng("Print on pre-printed paper"));
		ButtonGroup group = new ButtonGroup();
		group.add(p_with);
		group.add(p_without);
		String Message = lng("Printing Result");
		KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(
				DesktopMain.sharedInstance(), Message,
				9);
		KOuterPage OptionPanel1 = new KOuterPage(vd);
		OptionPanel1.setLayout(new BorderLayout(0, 0));

		OptionPanel1.add(p_with, BorderLayout.WEST);
		KOuterPage OptionPanel2 = new KOuterPage(vd);
		OptionPanel2.setLayout(new BorderLayout(0, 0));

		OptionPanel2.add(p_without, BorderLayout.WEST);

		dlg.addSelectionComponent(OptionPanel1);
		dlg.addSelectionComponent(OptionPanel2);

		dlg.show();

		// Selected OK.
		if (dlg.getOption() == 1) {
			if (p_with.isSelected()) {
				bPrint = 1;
			} else {
				bPrint = 0;
			}
		}
		return bPrint;
	}

	/**
	 * Looks up the text in the un.asybrk message set through IntlObj.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
