/*
 * Rejects a new national criteria whose code is already stored. It sends the code alone in a data
 * set with middle event 1074 and treats a returned DocumentRead_Item that holds a data set as an
 * existing document. No result, no item or no data set lets the code pass; other operations and
 * empty codes are not checked.
 */
package un.broker.selnatcriteria.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.selnatcriteria.C_SelNatCriteria;
import un.broker.selnatcriteria.D_SelNatCriteria;

/**
 * Check the key fields
 */
public class R_ChkKeys extends Rule implements C_SelNatCriteria {

	private transient D_SelNatCriteria doc;

	public R_ChkKeys(D_SelNatCriteria doc) {
		super();
		this.doc = doc;
	}
	
	public void apply (KernelEvent e) {

		if(!doc.getOperationClassName().equals("New"))
			return;
		
		if(doc.de("COD").getString("").equals(""))
			return;
		
		// read a stored document with the same code
		DataSet source = new DataSet();
		// Only COD is sent, though the document also declares BEG as a key.
		source.add("COD");
		source.de("COD").tryToSetContent(doc.de("COD").getContentString());

		TransactionEvent te = doc.applyMiddleEvent(1074, source);
		DataSet dest = (DataSet)te.getResult();
		if(dest == null)
			return;

		// The result's content is expected to be a DocumentRead_Item; a null content means nothing
		// was found.
		DocumentRead_Item item =(DocumentRead_Item)dest.getContent();
		if(item==null)
			return;
	
		DataSet keys =(DataSet)item.getDataSet();
		
		if(keys!=null) {
			// The error goes on COD and is tied to DATA_VERIFY.
			setError(doc.de("COD"), lng("Document keys are not unique"), KernelEventConstants.DATA_VERIFY);
			return;
		}
	}
	
	private static String lng(String s) {
	    return IntlObj.createMessage("un.asybrk", s);
	}

}
