/*
 * Rejects document verification when none of the registered, assessed or post-entry flags is set.
 * It shows a message and consumes the event.
 */
package un.broker.printouts.DateToDate.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.printouts.DateToDate.C_DateToDate;
import un.broker.printouts.DateToDate.D_DateToDate;

/**
 * Description of the R_DocumentVerify class
 */
			
public class R_DocumentVerify extends Rule implements C_DateToDate {

	/** The declaration of the working document */
	private transient D_DateToDate doc;

	/**
	 * Constructor
	 */
	public R_DocumentVerify(D_DateToDate doc) {
		super();
		this.doc = doc;
	}

	/**
	 * Method apply.
	 * 
	 * @param e
	 */
	public void apply(KernelEvent e) {
		// getBoolean(false) counts an unset flag as unselected, so an untouched form fails the
		// check.
		if(
			!doc.ds("NBR").de("REG").getBoolean(false) &&	
			!doc.ds("NBR").de("ASS").getBoolean(false) &&	
			!doc.ds("NBR").de("POS").getBoolean(false) 	
			) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("Either registered, assessed or post entry flag must be selected"));
			// Consuming the event marks this verification as rejected; the return stops the rule
			// right after it.
			e.consume();
			return;
		}	
	}

	private static String lng(String property){
      return IntlObj.createMessage("un.asybrk", property);
	}
}
