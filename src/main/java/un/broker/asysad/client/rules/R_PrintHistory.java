/*
 * Asynchronous rule that prints the source document of the event through the server. perform
 * clones its "normal" data. Unless the event ID is 2146, it asks for a SAD version number, adds
 * BCK_GRD and SAD_VERSION, includes the "keys" data and sends middle event 11040. For ID 2146 it
 * removes the ITM set and sends 1056 without keys. A non-modal wait dialog opened by StartPrint
 * stays up during the call and EndPrint closes it at the end. Any ERR text from the server is
 * shown in a dialog, and PDF1 and the optional PDF2 are written to temporary files and opened
 * through OSBrowser.
 */
package un.broker.asysad.client.rules;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KOuterPage;
import so.kernel.client.OSBrowser;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.kernel.core.client.facets.TextDocument;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.core.client.format.TextPatternFormatter;

public class R_PrintHistory extends AsynchronousRule {

	private VD_asysad vd;

	private D_asysad doc;

	// the dlg is the end of transaction dialog, that is shown and closed on
	// demand
	private KEndOfTransactionDialog dlg = null;

	public R_PrintHistory(VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
		
		// Both constructors turn on multi-thread support and register the document's
		// DO_CLOSE_DOCUMENT event with addWaitEvent.
		this.supportMultiThread(true);
		
		addWaitEvent(doc, KernelEventConstants.DO_CLOSE_DOCUMENT);
	}

	public R_PrintHistory(boolean bPreview, VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;

		this.supportMultiThread(true);
		
		addWaitEvent(doc, KernelEventConstants.DO_CLOSE_DOCUMENT);
		
	}

	public void perform(KernelEvent e) {
		D_asysad sad = null;

		sad = (D_asysad)e.getSource();

		// clone only the normal data, keys will be done afterwards
		DataSet sadNormal = (DataSet)sad.ds("normal").clone();

		// Only event ID 2146 switches to the 1056 request, which has no version prompt, no keys
		// and no ITM data.
		boolean printSad = e.getID() != 2146;

		int sadVersionNbr =0;
		
		if (printSad) {

			// lets pass the version wez want to print
			sadVersionNbr =printWithBackground();
			// The helper returns 0 on cancel or on invalid text. Those cases, and an entered 0 or
			// negative number, consume the event and send nothing.
			if( sadVersionNbr <= 0) {
				e.consume();
				return;
			}
			sadNormal.add("BCK_GRD").tryToSetContent(true);
			sadNormal.add("SAD_VERSION").tryToSetContent(sadVersionNbr);
		}

		tryToTrim(sadNormal);

		// clone the keys and add to be sent
		DataSet sadAll = new DataSet();
		sadAll.addData(sadNormal);

		if (printSad) {
			DataSet sadKeys = (DataSet)sad.ds("keys").clone();
			sadAll.addData(sadKeys);
		}
		else{
			// Without keys, the ITM set of the clone is also removed from the request.
			sadNormal.removeData(sadNormal.ds("ITM"));
		}

		// show the printing dialog, do not wait for this to be closed
		StartPrint();

		// fetch the blocks via the server event
		TransactionEvent te = doc.applyMiddleEvent(
				printSad ? 11040 : 1056,
				sadAll);

			// The ERR content string is passed through lng as a message key. Showing it does not
			// stop the PDFs below from being handled.
			if (te.getResult() != null && te.getResult().de("ERR").getContent()!=null){
				JOptionPane.showConfirmDialog(
						DesktopMain.sharedInstance(), 
						lng(te.getResult().de("ERR").getContentString()),
						lng("Error!"),JOptionPane.OK_CANCEL_OPTION);
				}

		// An exception or a missing result skips the PDFs, and EndPrint below still closes the
		// wait dialog.
		if (te.getException() != null) {
		}
		else if ((te.getResult() == null)) {
		} else
		{

			if (te.getResult().de("PDF1") != null) 
			{

				File temp = null;
				boolean onePdf = false;
				try
				{ 
					byte[] result = (byte[] )te.getResult().de("PDF1").getContent();
					if (result != null && result.length>0)
					{
						temp = File.createTempFile("PDF", ".pdf");
						onePdf = true;
						OutputStream out = new FileOutputStream(temp);
						out.write(result);
						out.close();
					}

				}catch(IOException io_exp){
					if (temp != null){
						temp.delete();
						temp = null;
					}
				}

				File temp2 = null;
				boolean twoPdf = false;

				try
				{ 
					// PDF2 is optional: a missing element or an empty array leaves twoPdf false.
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

				try{
					if(onePdf){
						// The file URI string is handed straight to the viewer, once for each PDF
						// that was written.
						OSBrowser.displayURL(temp.toURI().toString());
					}
					if(twoPdf){
						OSBrowser.displayURL(temp2.toURI().toString());
					}
				}catch(Exception e6){

				}
			}

		}
		// finally end it
		EndPrint();
	}

	private void tryToTrim(DataSet set){

		set.doDownwards(new DataSet.RunnableOnData(){

			public boolean check(Data data) {
				return data instanceof KNumberedSubDataSet;
			}

			public void applyBeforeTree(Data data) {

				((KNumberedSubDataSet)data).trim();

			}

			public void applyAfterTree(Data data) {

			}});

	}

	/**
	 * The dialog is non-modal, so perform goes on to the server call while it is shown. It is kept
	 * in dlg for EndPrint.
	 */
	protected void StartPrint() {
		dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Printing ..."), 0, null);
		dlg.setTitle(lng("Please wait"));
		dlg.setModal(false);
		dlg.setVisible(true);
	}

	/**
	 * The null check covers a call made before StartPrint has created the dialog.
	 */
	protected void EndPrint() {
		if (dlg != null) {
			dlg.setVisible(false);
			dlg.dispose();
		}
	}

	/**
	 * Asks for a version number and returns it when the dialog is confirmed with option 1 and the
	 * text parses. For example, "12" gives 12, while empty text shows a warning and gives 0, as
	 * cancelling does.
	 */
	private int printWithBackground() {
		int sadVersion =0;
		JLabel label1 = new JLabel(lng("Sad Version Number"));
		JTextField  sadversion= new JTextField (5);
		TextPatternFormatter	format = new TextPatternFormatter("N3");
		sadversion.setDocument(new TextDocument(format));
		String Message = lng("Print criteria");
		KEndOfTransactionDialog dlg =
			new KEndOfTransactionDialog(DesktopMain.sharedInstance(), Message,
					9);
		dlg.setTitle("Printing SAD History");
		KOuterPage OptionPanel3 = new KOuterPage(vd);
		OptionPanel3.setLayout(new BorderLayout(0, 0));

		OptionPanel3.add(sadversion,BorderLayout.CENTER);
		OptionPanel3.add(label1,BorderLayout.BEFORE_LINE_BEGINS);
		dlg.addSelectionComponent(OptionPanel3);
		sadversion.requestFocus();
		dlg.show();

		// Selected OK.
		if (dlg.getOption() == 1) {
			if(isValidInt(sadversion.getText())){
				sadVersion = Integer.parseInt(sadversion.getText());
			}
			else{
				JOptionPane.showMessageDialog(
						DesktopMain.sharedInstance(), 
						lng("Invalid input, value must be greater than 0"),
						lng("Error!"),JOptionPane.WARNING_MESSAGE);
			}
		}
		return sadVersion;
	}

	/**
	 * True only when Integer.parseInt accepts the text, so "-5" counts as valid while null, "" and
	 * "1.5" do not.
	 */
	public static boolean isValidInt(String nbr){
	    boolean isValid = true;

	    try {
	        //If the String can be parsed as an int, we are safe to return true
	        Integer.parseInt(nbr);
	    } catch (Exception ex){
	        //If we cannot parse the int, return false
	        isValid =false;
	    }
	    return isValid;
	}

	private static String lng(String property){
		return IntlObj.createMessage("un.asybrk",property);
	}
}
