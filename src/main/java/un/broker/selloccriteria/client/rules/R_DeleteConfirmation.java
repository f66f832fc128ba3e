/*
 * Runs while a document is prepared for sending. For operation 261 it shows the criteria selected
 * in the finder, with its code, validity dates and office, in an OK/Cancel dialog. The event is
 * consumed, so nothing is sent, unless the user confirms.
 */
package un.broker.selloccriteria.client.rules;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.selloccriteria.C_SelLocCriteria;

/*
 * Asks for confirmation before a criteria is deleted.
 */
public class R_DeleteConfirmation extends Rule implements C_SelLocCriteria{

	public void apply(KernelEvent e) {
		// The event must be a PrepareDocumentToSendEvent, otherwise this cast throws.
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)e;
		int op = ev.getOperation().getID();
		DataSet doc =null;
		//Delete Confirmation
		if(op == 261)
		{
		   		doc = ev.getFinderSelectedDocument();
		   		
		   		if(doc!=null)
		   		{
		   			MessageFormat formater = new MessageFormat(lng("Do you want to delete criteria: {0}? please confirm..."));
		   			String endDate = doc.ds("DAT").de("END").getString("").trim();
		   			// An open-ended criteria, with no end date, shows "..." in its place.
		   			if("".equals( endDate) )
		   				endDate="...";

					
		   			int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), formater.format(new Object[]{
				doc.de( "COD" ).getString( "" )+" "+
				lng( "valid from" ) +" "+
				doc.ds("DAT").de("BEG").getString("")+ " "+
				lng( "to" )+" "+
				endDate+ " "+
				lng( "at office" )+" "+
				doc.ds("CUO").de("COD").getString("").trim()
		   			}), 
		   			lng("Confirmation"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,null);
		   			
		   			// JOptionPane's OK_OPTION and YES_OPTION share the value 0, so only OK lets
		   			// the delete go on. Cancel or closing the dialog consumes the event.
		   			if(answer != JOptionPane.YES_OPTION)
		   			{
	         		ev.consume();
		   			}
		   		}
		}		

	}
	private static String lng( String property )
	{
		return IntlObj.createMessage("un.asybrk", property );
	}

}
