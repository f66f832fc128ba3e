/*
 * Asks the user to confirm a deletion before the document is sent. This happens only for operation
 * 2027 when a document is selected in the finder. apply shows that record's YER, SIT.COD and CHR
 * in an OK/Cancel dialog, and any answer other than OK consumes the event.
 */
package un.broker.serial.sto.client.rules;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.serial.sto.C_Sto;

public class R_StoDeleteConfirmation extends Rule implements C_Sto{
  public void apply(KernelEvent e) {
    PrepareDocumentToSendEvent ev=(PrepareDocumentToSendEvent)e;
    int op=ev.getOperation().getID();
    DataSet dec=null;
    if(op==2027){
    	dec=ev.getFinderSelectedDocument();      	
    }
    if (dec!=null){
    	// Missing values become empty strings; for example, values 7, AB and X give "7 AB X".
    	String data=dec.de("YER").getString("")+" "+dec.ds("SIT").de("COD").getString("")+" "+
    				dec.de("CHR").getString("");
	    MessageFormat formater = new MessageFormat(lng("Do you want to delete this serial: {0}? please confirm..."));
	    int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
	    						                   formater.format(new Object []{data}),
	    						                   lng("Confirmation"),
	    						                   JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null);
	    // Cancel and closing the dialog both count as a refusal and halt the send.
	    if (answer!=JOptionPane.OK_OPTION){
	    	ev.consume();
	    	return;
	    }
    }
  }
  
	private static String lng(String property){
	  	return IntlObj.createMessage("un.asybrk",property);
	}
}
