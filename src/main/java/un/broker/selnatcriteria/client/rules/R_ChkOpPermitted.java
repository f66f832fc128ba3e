package un.broker.selnatcriteria.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.selnatcriteria.C_SelNatCriteria;
import un.broker.selnatcriteria.D_SelNatCriteria;
import un.broker.sharedUtils.ServerDate;
import un.kernel.util.AWError;

public class R_ChkOpPermitted extends Rule implements C_SelNatCriteria, AWError {
	private transient D_SelNatCriteria doc = null;

	public R_ChkOpPermitted(D_SelNatCriteria doc) {
		super();
		this.doc = doc;
	}
 
	/**
	 * Check that certain operations on Selectivity National Criteria are allowed.
	 * Updates are only allowed when a record expires no sooner than the following day
	 * Direct Delete is only allowed when a record was valid from a date in the future
	 * Today's date is taken from the server.
	 */
	public void apply(KernelEvent e){
		
		Date todaysDate = null;
		
		// Only Modify and Direct Delete are checked; every other operation returns at once and is
		// never blocked here.
		if(!doc.getOperationClassName().equals("Modify") && !doc.getOperationClassName().equals("Direct Delete"))
			return;
		
		if(doc!=null){
            DateFormat formatter           =   new SimpleDateFormat   ("dd/MM/yyyy");
            ServerDate s_date = new ServerDate();
            s_date.initServerDate(doc, (KernelEvent)e);
    		// Formatting to dd/MM/yyyy and parsing back yields midnight of the server's day. If
    		// parsing fails, the rule returns without consuming the event, so the operation goes
    		// on.
    		String todaysDateString = formatter.format(s_date);
            
    		try {
    			todaysDate = formatter.parse(todaysDateString);
    		} catch(Exception ex) {
    			return;
    		}
    		
    		DataSet dat = doc.ds("DAT");
			
    		Date validToDate = (Date)dat.de("END").getContent();
			Date validFromDate = (Date)dat.de("BEG").getContent();			
			
			//without an end date the expiry checks are skipped
			if(validToDate!=null) {				
				// A record whose end date is before today can be neither modified nor deleted.
				// Consuming the event stops the operation.
				if( validToDate.before(todaysDate) ) {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR:") + " " + lng("This record has already expired"));
					e.consume();
					return;
				}
				else if (doc.getOperationClassName().equals("Modify") && !validToDate.after(todaysDate) ) {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR:") + " " + lng("Updates only permitted on records with an end date of at least tomorrow"));
					e.consume();
					return;
				}
			}
			
			if (validFromDate != null)
			{
				if (doc.getOperationClassName().equals("Direct Delete")) 
				{
					// Direct Delete needs a start date strictly after today, so a record valid
					// from today is refused. With BEG empty, this check does not block.
					if(!validFromDate.after(todaysDate) ) 
					{
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR:") + " " + lng(AWError.genErrorFromServer2[18]));					
						e.consume();
						return;
					}
				}
			}
		}

	}
	
	private static String lng(String s) {
	    return IntlObj.createMessage("un.asybrk", s);
	}
}
