/*
 * Keeps operation 1035 enabled only while the customs office code and the receipt's series, number
 * and date are all filled in, and re-checks this on form focus and on any other event that reaches
 * the rule.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.D_asysad;

public class R_ManageViewRcptEvent extends Rule 
{
	public void apply(KernelEvent e) 
	{
		// On form focus the document is the event source; any other event must carry a data field,
		// and that field's document is used instead.
		if (e instanceof GUIFormGainFocusEvent) {
			GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e ;

			D_asysad  sad = (D_asysad) ev.getSource();
		
			DataSet rcp = sad.ds("IDE").ds("RCP");
			// Fields are read with an empty default, so one blank or unset value, such as a
			// missing receipt date, disables the operation.
			if (!(sad.ds("IDE").ds("CUO").de("COD").getString("").equals("")) && !(rcp.de("SER").getString("").equals("")) 
					&& !(rcp.de("NBR").getString("").equals("")) && !(rcp.de("DAT").getString("").equals("")) )		
				sad.setEnabledOperationEvent(1035,true);
			else
				sad.setEnabledOperationEvent(1035,false);
		}
		else
		{
			DataField d = e.getDataField();
			D_asysad  sad = (D_asysad) d.getDocument();
		
			DataSet rcp = sad.ds("IDE").ds("RCP");
			if (!(sad.ds("IDE").ds("CUO").de("COD").getString("").equals("")) && !(rcp.de("SER").getString("").equals("")) 
					&& !(rcp.de("NBR").getString("").equals("")) && !(rcp.de("DAT").getString("").equals("")) )		
				sad.setEnabledOperationEvent(1035,true);
			else
				sad.setEnabledOperationEvent(1035,false);
		}
		
	}
}
