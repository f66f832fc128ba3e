/*
 * Rule that prints the document's data through the server. apply first asks whether to print on
 * blank or pre-printed paper. A SwingWorker then clones the "normal" and "keys" data sets, adds a
 * BCK_GRD flag, trims the numbered sub-sets and sends middle event 1055, or 4135 when the
 * triggering event has ID 2147. The worker keeps the returned PDF1 and PDF2 bytes in fields, and
 * done writes each non-empty one to a temporary PDF file and opens it through OSBrowser. apply
 * resets backGround and onlyfirstpage before each worker starts, because these fields live on the
 * shared rule instance.
 */
package un.broker.asysad.client.rules;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.SwingWorker;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.OSBrowser;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.client.KOuterPage;
import un.kernel.util.JasperPrintingToolClient;

public class R_Print extends Rule {

	private VD_asysad vd;

	private boolean bPreview;
	
	private boolean onlyfirstpage = false;

	private D_asysad doc;
	/**
	 * Paper choice sent to the server as BCK_GRD: true for blank paper, false for pre-printed. It
	 * is set again on each apply.
	 */
	boolean backGround = true; 

	// the dlg is the end of transaction dialog, that is shown and closed on
	// demand
	private KEndOfTransactionDialog dlg = null;
	 byte[] result = null;
	    byte[] result2 = null;

	public R_Print(VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
	}

	public R_Print(boolean bPreview, VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
		this.bPreview = bPreview;
	}

	@Override
	public void apply(KernelEvent e) {
		// Returns 1 for blank paper, 0 for pre-printed and 2 when the dialog is not confirmed. For
		// example, choosing pre-printed and confirming gives 0, so backGround becomes false below.
		int backGroundInt = this.printWithBackground();
		 backGround = true;
		 onlyfirstpage = false;
		 // Only event ID 2147 sets onlyfirstpage, which makes the worker send middle event 4135
		 // instead of 1055.
		 if(e.getID() == 2147){
			 onlyfirstpage = true;
		 }
		if (backGroundInt == 0) {
			backGround = false;
		}
		// A dialog that was not confirmed consumes the event and returns before the wait dialog or
		// the worker is started.
		if (backGroundInt == 2) {
			e.consume();
			return;
		}
		
		 // done passes this ID to endPrintDialog, which closes the dialog on every outcome.
		 int dlgID = JasperPrintingToolClient.startPrintDialog();
		// doInBackground makes the server call off the event dispatch thread. done then runs on
		// the event dispatch thread, so all dialogs and file viewing happen there.
		final SwingWorker<String, Object> swingWorker = new SwingWorker<String, Object>() {

			// doInBackground sets this to false when the reply has an exception, no result or no
			// PDF1. done reads it to choose between the error message and the PDFs.
			private boolean success = true;

			protected String doInBackground() throws Exception {
		
				D_asysad sad = null;

				// clone only the normal data, keys will be done afterwards
				DataSet sadNormal = (DataSet) doc.ds("normal").clone();
				// set bckgroundparam
				sadNormal.add("BCK_GRD").tryToSetContent(
						backGround);

				tryToTrim(sadNormal);

				// clone the keys and add to be sent
				DataSet sadAll = new DataSet();
				sadAll.addData(sadNormal);

				DataSet sadKeys = (DataSet) doc.ds("keys").clone();
				sadAll.addData(sadKeys);

				// fetch the blocks via the server event
				 TransactionEvent te;
				if(!onlyfirstpage){
				 te = doc.applyMiddleEvent(1055, sadAll);
				}else{
					 te = doc.applyMiddleEvent(4135, sadAll);
				}

				if (te.getException() != null) {
					success = false;
				} else if ((te.getResult() == null)) {
					success = false;
				} else {
				
					if (te.getResult().de("PDF1") == null) {
						success = false;
					}else{
				 result = (byte[]) te.getResult().de("PDF1").getContent();
				 result2 = (byte[])te.getResult().de("PDF2").getContent();}
				}
				return null;
			}
			
			public void done() {
				boolean onePdf = false;
				boolean twoPdf = false;
				 File temp = null;
				    File temp2 = null;
				  
				    JasperPrintingToolClient.endPrintDialog(dlgID);
				if (!success){
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."),
							"ERROR on creating the report",
							0);
				}
				else{
				if (result != null) {
				   
				    onePdf = false;
				    try {
				        // An empty array creates no file and leaves onePdf false, so nothing is
				        // opened for it.
				        if (result != null && result.length > 0) {
				            temp = File.createTempFile("PDF", ".pdf");
				            onePdf = true;
				            OutputStream out = new FileOutputStream(temp);
				            out.write(result);
				            out.close();
				        }
				    } catch (IOException io_exp) {
				        if (temp != null ) {
				            temp.delete();
				            temp= null;
				        }
				    }
				}
				if(result2!=null){
				    twoPdf = false;
				    try {
				        if (result2 != null && result2.length > 0) {
				            temp2 = File.createTempFile("PDF_2", ".pdf");
				            twoPdf = true;
				            OutputStream out = new FileOutputStream(temp2);
				            out.write(result2);
				            out.close();
				        }
				    } catch (IOException io_exp) {
				        if (temp2 != null ) {
				            temp2.delete();
				            temp2= null;
				        }
				    }
				}
				// Each PDF is opened separately from its file URL. Exceptions from opening are
				// caught here and not shown.
				try {
				    if (onePdf) {
				        OSBrowser.displayURL(temp.toURI().toURL().toString());
				    }
				    if(twoPdf){
				    	OSBrowser.displayURL(temp2.toURI().toURL().toString());
				    }
				} catch (Exception e) {

				}
			
				}
			}
		}
		;
		swingWorker.execute();
	}

	/**
	 * Walks the data tree with doDownwards. check selects only KNumberedSubDataSet nodes, trim is
	 * called on each one before its children are visited, and nothing is done after.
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
	 * Shows a two-option dialog in which the blank-paper button starts selected, and the
	 * ButtonGroup allows only one choice. Option 1 is taken as OK and gives 1 or 0; any other
	 * option leaves the default 2.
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
				DesktopMain.sharedInstance(), Message, 9);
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

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
