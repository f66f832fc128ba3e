/*
 * Asks for an administration-details report and displays it as a PDF. perform copies the event
 * source's normal and keys data into one request and sends it with middle event 2024. When the
 * reply holds a PDF element, a registration error ends with a warning; otherwise a non-modal wait
 * dialog opens, the bytes are written to a temporary file and the system browser is asked to show
 * that file. Both constructors allow multi-threaded runs and make the rule wait on the document's
 * close event.
 */
package un.broker.admitmsel.client.rules;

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
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.admitmsel.C_AdmItmSel;
import un.broker.admitmsel.D_AdmItmSel;
import un.broker.admitmsel.client.VD_AdmItmSel;

/**
 * Client class for rule: Preview examiner administration details
 */
public class R_P_ExaminerAdmDetails extends AsynchronousRule implements
        C_AdmItmSel {

    private VD_AdmItmSel vd;
    private boolean bPreview;
    /**
     * The document the middle event is sent through; the report data itself comes from the event's
     * source.
     */
    private D_AdmItmSel doc;
    /** dialog box */
    private KEndOfTransactionDialog dlg = null;
    
   
   
    /**
     * Constructor.
     * 
     * @param vd
     */
    public R_P_ExaminerAdmDetails(VD_AdmItmSel vd, Document doc) {
        this.vd = vd;
        this.doc = (D_AdmItmSel)doc;
        // Lets the asynchronous run overlap other runs, and ties the rule's waiting to the
        // document's close event.
        supportMultiThread(true);
		addWaitEvent(doc, KernelEventConstants.DO_CLOSE_DOCUMENT);
    }
    
    /**
     * Constructor.
     * 
     * @param vd
     */
    public R_P_ExaminerAdmDetails(boolean bPreview, VD_AdmItmSel vd, D_AdmItmSel doc) {
        this.vd = vd;
        this.doc = doc;
        // Only this constructor sets the flag; the other leaves it false.
        this.bPreview = bPreview;
        supportMultiThread(true);
		addWaitEvent(doc, KernelEventConstants.DO_CLOSE_DOCUMENT);
    }
    
    /**
     * Performs the rule's reaction.
     */
    public void perform(KernelEvent e) {


    	D_AdmItmSel adm = null;
    	adm = (D_AdmItmSel)e.getSource();

    	// Trims a clone of the normal data, then joins it with a clone of the keys under one new
    	// dataset that is sent as the request.
    	DataSet admNormal = (DataSet)adm.ds("normal").clone();
    	tryToTrim(admNormal);
    	DataSet admAll = new DataSet();
    	admAll.addData(admNormal);
    	DataSet sadKeys = (DataSet)adm.ds("keys").clone();
    	admAll.addData(sadKeys);
    	    	
    	// Preview
    	TransactionEvent te = doc.applyMiddleEvent(2024, admAll);
    	// Continues only when the call raised no exception and returned a result; otherwise it
    	// returns quietly and no dialog is ever shown.
    	if ( !(te.getException() == null && te.getResult() != null)) return;
    	if (te.getResult().de("PDF") != null) {
    		// A NOT_REGISTERED error shows a warning and returns before the wait dialog opens.
    		if ("NOT_REGISTERED".equals(te.getResult().de("ERR").getContentString())) {
    			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declaration not registered"), lng("Empty report"), 2);
    			return;
    		}
    		this.StartPrint( );
    		// Use OSBrowser to display the generated PDF
    		File temp = null;
    		boolean onePdf = false;
    		try {
    			byte[] result = (byte[])te.getResult().de("PDF").getContent();
    			// A null or empty byte array leaves onePdf false, so nothing is displayed, but the
    			// dialog is still closed at the end.
    			if (result != null && result.length > 0) {
    				temp = File.createTempFile("PDF", ".pdf");
    				onePdf = true;
    				OutputStream out = new FileOutputStream(temp);
    				out.write(result);
    				out.close();
    			}
    		} catch (IOException io_exp) {
    			// no displaying due to problems with the file
    			if (temp != null)
    				temp.delete();
    			temp = null;
    		}
    		try {
    			if (onePdf) {
    				// The temporary file's URL is handed to the system browser.
    				OSBrowser.displayURL(temp.toURL().toString());
    			}
    		} catch (Exception e1) {
    			// no displaying due to problems with OSBrowser
    			EndPrint();
    		}           
    	}
    	// EndPrint checks dlg for null, so it does nothing when no dialog has ever been opened.
    	this.EndPrint( );
    }


    /**
     * Walks down the dataset; check picks out each KNumberedSubDataSet, and applyBeforeTree trims
     * it before its children are visited.
     */
    private void tryToTrim(DataSet set) {
        set.doDownwards(new DataSet.RunnableOnData() {
            public boolean check(Data data) {
                return data instanceof KNumberedSubDataSet;
            }
            
            public void applyBeforeTree(Data data) {
                ((KNumberedSubDataSet)data).trim();
            }
            
            public void applyAfterTree(Data data) {
            }
        });
    }
    
    protected void StartPrint(){
        // Non-modal, so perform goes on writing and opening the file while the dialog stays
        // visible.
        dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance() , lng("Printing ..."), 0, null);
        dlg.setTitle(lng("Please wait"));
        dlg.setModal( false );
        dlg.setVisible( true );
    }
    
    protected void EndPrint(){
        if(dlg!=null){
            dlg.setVisible(false);
            dlg.dispose();
        }
    }
    
    /**
     * Returns true only when parseInt accepts the text: "42" gives true, while null, "", "4a" and
     * "2147483648" (one above the int maximum) give false.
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
