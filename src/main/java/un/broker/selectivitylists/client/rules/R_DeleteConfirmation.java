/*
 * Asks the user to confirm before a selectivity list is deleted, and consumes the event if they do
 * not agree. It runs on a PrepareDocumentToSendEvent. Only operation ID 262 with a document
 * selected in the finder shows the dialog; other operations pass unchanged.
 */
package un.broker.selectivitylists.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.selectivitylists.C_selectivitylists;

public class R_DeleteConfirmation extends Rule implements C_selectivitylists
{
	
	public R_DeleteConfirmation()
	{
	}

	public void apply(KernelEvent e)
	{
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
	    int op = ev.getOperation().getID();
	    DataSet doc = null;
	    // delete operation
	    if (op == 262)
	    {
	    	doc = ev.getFinderSelectedDocument();
	    	// With nothing selected there is no code to show, so the event goes on without a
	    	// question.
	    	if (doc == null)
	    	{
	    		return;
	    	}
	    	MessageFormat formater = new MessageFormat(lng("Do you want to delete selectivity list: {0}? please confirm..."));
	    	// The list's COD, trimmed, fills {0}; a code of SL1 followed by two spaces is shown as
	    	// SL1.
	    	int answer = KOptionPane.showConfirmDialog(
	           DesktopMain.sharedInstance(), 
	           formater.format(new Object[] { new String( doc.de( "COD" ).getString( "" ) ).trim() }), 
	           lng("Confirmation"), 
	           KOptionPane.YES_NO_OPTION, 
	           KOptionPane.QUESTION_MESSAGE, 
	           null);
	        
	        // Any answer other than 0 consumes the event before returning.
	        if (answer != 0)
	        {
	        	ev.consume();
	        	return;
	        }
	    }
	}

	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}

}
