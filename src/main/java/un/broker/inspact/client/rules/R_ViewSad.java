/*
 * Opens a referenced document in View mode once its four keys are all filled in on this document:
 * the customs office code and the registration serial, number and date. It copies those keys into
 * a new dataset and sends it with middle event 2576. If the lookup returns a result with a "keys"
 * set, it fires a StartOperationEvent for that document. If the result has no keys, it shows a
 * localized "Declaration does not exist" message.
 */
package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * A rule which opens the referenced declaration in View mode
 *
 */
public class R_ViewSad extends Rule implements C_InspAct {
        
	/**
	 * Document this rule belongs to; its keys are read from it, and the lookup and the open event
	 * both go through it.
	 */
	private transient D_InspAct doc = null;

	public R_ViewSad(D_InspAct doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		
		//Check if the required data are set
		if (!"".equals(doc.ds("IDE").ds("CUO").de("COD").getString("").trim()) && 
				!"".equals(doc.ds("SAD").ds("REG").de("SER").getString("").trim()) && 
				!"".equals(doc.ds("SAD").ds("REG").de("NBR").getString("").trim()) && 
				!"".equals(doc.ds("SAD").ds("REG").de("DAT").getString("").trim())) {
		
			// A new dataset with the same IDE/CUO and SAD/REG paths, so only the four key elements
			// are sent to the lookup and not the whole document.
			DataSet source = new DataSet();
			
			//Dataset with the keys to find the declaration
			DataSet ide = source.seg("IDE");
			DataSet cuo = ide.seg("CUO");
			cuo.add("COD");
			DataSet sad = source.seg("SAD");
			DataSet reg = sad.seg("REG");
			reg.add("SER");
			reg.add("NBR");
			reg.add("DAT");
			
			source.ds("SAD").ds("REG").de("SER").tryToSetContent(doc.ds("SAD").ds("REG").de("SER").getContent());
			source.ds("SAD").ds("REG").de("NBR").tryToSetContent(doc.ds("SAD").ds("REG").de("NBR").getContent());
			source.ds("SAD").ds("REG").de("DAT").tryToSetContent(doc.ds("SAD").ds("REG").de("DAT").getContent());
			source.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
			
			TransactionEvent te =
					doc.applyMiddleEvent(2576, source);	
			DataSet dest = te.getResult();
			// No result from the middle event ends the rule quietly, with no message to the user.
			if (dest == null) {
				return;
			}
			
			DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
			if(item == null) {
			    return;
			}
			
		    final DataSet keys = item.getDataSet().ds("keys");
		    
		    // A result item with no "keys" set means no document matched the keys, so the user is
		    // told and nothing is opened.
		    if (keys == null) {
		    	KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), (lng("Declaration does not exist")));
		    	return;
		    }
		        		
			KernelEvent evt = new StartOperationEvent("un.asybrk B_asysad", doc, "View", keys);
			doc.fire(evt);
		}
	}
	
	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
