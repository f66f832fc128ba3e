/*
 * Rejects a new selectivity parameter whose office code and export/import flags already identify a
 * stored document. The check runs only in a New operation, with the office code filled and at
 * least one flag set. It then sends the three key values to the server as middle event 1074, and
 * any data set in the read result raises an error on all three fields.
 */
package un.broker.selectivityparam.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.selectivityparam.C_SelectivityParam;
import un.broker.selectivityparam.D_SelectivityParam;

public class R_ChkKeys extends Rule implements C_SelectivityParam {
	private transient D_SelectivityParam doc = null;

	public R_ChkKeys(D_SelectivityParam updatedDocument) {
		this.doc = updatedDocument;
	}

	@Override
	public void apply(KernelEvent event) {
		// The destination covers the office code and both flags, so the error is shown on all
		// three fields together.
		MessageDestination md = getList(new MessageDestination[] {this.doc.ds("CUO").de("COD"), this.doc.de("EXP"), this.doc.de("IMP")});
		
		// we are in a new document operation
		if (!doc.getOperationClassName().equals("New")) return;
		
		// cuo.cod empty
		if (this.doc.ds("CUO").de("COD").getString("").trim().equals("")) return;
		
		// neither export nor import flag set
		if ((this.doc.de("EXP").getString("false").trim().equals("false")) && (this.doc.de("IMP").getString("false").trim().equals("false"))) return;
		
		// The request carries only CUO.COD, EXP and IMP, copied from the document, not the rest of
		// its content.
		DataSet source = new DataSet();
		final DataSet cuo = source.seg("CUO");
		cuo.add("COD");
		source.add("EXP");
		source.add("IMP");
		source.de("EXP").tryToSetContent(this.doc.de("EXP").getContent());
		source.de("IMP").tryToSetContent(this.doc.de("IMP").getContent());
		source.ds("CUO").de("COD").tryToSetContent(this.doc.ds("CUO").de("COD").getContent());
		TransactionEvent te = this.doc.applyMiddleEvent(1074, source);
		DataSet dest = te.getResult();
		if(dest == null) return;
		DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		if(item == null) return;
		// A null result, item or data set lets the document pass; only a returned data set counts
		// as a duplicate.
		DataSet keys = item.getDataSet();
		if(keys != null) setError(md, lng("Document keys are not unique"), KernelEventConstants.DATA_VERIFY);
	}
	
	private static String lng(String property)	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
