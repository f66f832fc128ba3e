/*
 * A client rule that checks, only when the current operation is New, whether a registration with
 * the same year, customs office code and serial character already exists. It copies those three
 * keys into a fresh DataSet and sends it through the document's middle event 2084. If the result
 * holds a read item with a non-null data set, the rule flags all three fields with a
 * non-unique-keys error and consumes the event.
 */
package un.broker.serial.reg.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.serial.reg.C_Reg;
import un.broker.serial.reg.D_Reg;

/**
 * @stereotype Rule
 */
public class R_ChkKeys extends Rule implements C_Reg {

	private transient D_Reg doc;

	public R_ChkKeys(D_Reg doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		// Any other operation passes through without a lookup.
		if (doc.getOperationClassName().equals("New")){
			DataSet source = new DataSet();
			source.add("YER");
			DataSet sit = source.seg("SIT");
			sit.add("COD");
			source.de("YER").tryToSetContent(doc.de("YER").getContent());
			source.ds("SIT").de("COD").tryToSetContent(doc.ds("SIT").de("COD").getContent());
			source.add("CHR");
			source.de("CHR").tryToSetContent(doc.de("CHR").getContent());
			// look up an existing document with the same keys
            TransactionEvent te = doc.applyMiddleEvent(2084,source);
			DataSet dest = te.getResult();
			// A missing result, item or data set means no match was returned, so the event goes
			// on.
			if (dest == null) return;
			
			DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
			if (item == null) return;
			DataSet keys = item.getDataSet();
			
			if (keys != null){
				// The error is attached to all three key fields at once, so each one shows it.
				MessageDestination md = getList(new MessageDestination[]{doc.ds("SIT").de("COD"),doc.de("YER"),doc.de("CHR")});
				setError(md,lng("Document keys are not unique"),KernelEventConstants.DATA_VERIFY);
				e.consume();
				return;
			}
			return;
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
