/*
 * Validates the warehouse guarantee account field, but only when the global configuration flag is
 * "Y" and the field is enabled and non-blank. It first looks up the document's warehouse account
 * and rejects it when VLD is "0". It then fetches the account record for its validity dates and
 * rejects type 3 as suspended. When the record's BAL flag is set, it requests the current balance
 * and rejects the field if balance plus this document's guarantee would exceed the authorised
 * amount. A missing result or a failed record lookup ends the check silently.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Validates the "Warehouse Guarantee Acc" control.
 **/
public class R_ChkWarehouseAcc extends Rule {

	public void apply(KernelEvent e) {
		DataField d = e.getDataField();		
		D_asysad doc = (D_asysad) d.getDocument();
		
		if (doc == null){
			return;			
		}
    
    // Disabled or blank fields are skipped, so no server call is made for them.
    if(!d.isEnabled()){
      return;
    }

		if("".equals(d.getString("").trim())){
			return;			
		}


		/** Get property from GlobalConfig **/
    String prop = GlobalConfigUtilities.getProperty(".AW.GtyStd.WhsGtyAcc");

		if("Y".equals(prop)) {
			DataSet source = new DataSet();
			DataSet acc = source.seg("ACC");
			acc.add("COD");
			
			// fill accounting criteria  
			source.ds("ACC").de("COD").tryToSetContent(doc.ds("WHS").de("COD").getContent());

 			// apply accounting middle event
			TransactionEvent te = doc.applyMiddleEvent(2043, source);
			DataSet result = te.getResult();
			
			if(result == null){ 
				return; 
			}

			// The first lookup is keyed on the document's WHS.COD, not on the field being checked.
			if(result.de("VLD").getString("").trim().equals("0")){
				setError(d, lng("Warehouse guarantee account inexistent"), KernelEventConstants.DATA_VERIFY);				
				return;
			}			
			
			DataField begDate = result.ds("normal").ds("ACC").ds("DAT").de("BEG");
			DataField endDate = result.ds("normal").ds("ACC").ds("DAT").de("END");

			// setup account with params to find  		
			DataSet dat = source.ds("ACC").seg("DAT");
			dat.add("BEG"); dat.add("END");  		
			// The record lookup reuses the account code together with the begin and end dates
			// returned by the first lookup.
			source.ds("ACC").ds("DAT").de("BEG").copyFrom(begDate);
			source.ds("ACC").ds("DAT").de("END").copyFrom(endDate);
				
			// search for current balance
			te = doc.applyMiddleEvent(3059, source);
	
			if (te.getException() != null || te.getResult() == null || te.getResult().getContent() == null) {
				return;
			}
	
			DataSet dest = te.getResult();
			DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
	
			// type 3 marks a suspended account
			if(item.getType() == 3){
				setError(d, lng("This account is suspended"),KernelEventConstants.DATA_VERIFY);
				return;
			}

				if(item.getDataSet() == null) {
					return;
				}
	
				DataSet normal = item.getDataSet().ds("normal");
	
				if (normal.ds("ACC").de("BAL").getBoolean(false)){
					
					source = new DataSet();
					source.add("COD");
					// The balance request uses the checked field's own value with TYP "5". Any
					// Err_flg other than "0" is shown as the message itself.
					source.de("COD").copyFrom(d);
					source.add("TYP");
					source.de("TYP").tryToSetContent("5");
					
					// find acc balance
					te = doc.applyMiddleEvent(2031, source);
					if (te.getException() != null) {
						setError(d,lng("Server exception problem in R_ChkWarehouseAcc"),KernelEventConstants.DATA_VERIFY);
						return;
					}
			
					result =te.getResult();
					
					if (!result.de("Err_flg").getString("").trim().equals("0")) {
						setError(d, lng(result.de("Err_flg").getString("").trim()),KernelEventConstants.DATA_VERIFY);
						return;
					}
					
					// A strict comparison: balance 800 plus guarantee 300 against a maximum of
					// 1000 fails, while 700 plus 300 passes.
					if(result.de("BAL").getDouble(0.0) + doc.ds("FIN").ds("GTY").de("AMT").getDouble(0.0) > normal.ds("ACC").de("AMT").getDouble(0.0)){
						setError(d, lng("Account balance cannot exceed maximum authorised guarantee"),KernelEventConstants.DATA_VERIFY);				
						return;			
					}
				}
		}
	}
	
	private static String lng(String property){
		return IntlObj.createMessage("un.asybrk", property);
	}

}
