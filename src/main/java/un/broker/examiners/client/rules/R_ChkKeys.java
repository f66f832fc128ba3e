package un.broker.examiners.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.examiners.C_Examiners;
import un.broker.examiners.D_Examiners;

/**
 * This class checks that the document keys are unique.
 */
 
public class R_ChkKeys extends Rule implements C_Examiners {

	private transient D_Examiners doc;

	/**
	 * R_ChkKeys constructor
	 */
	public R_ChkKeys(D_Examiners doc) {
		super();
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		// The error goes to all three key fields, so changing any one of them can clear it.
		MessageDestination md = getList(new MessageDestination[] {doc.ds("CUO").de("COD"), doc.de("COD"), doc.de("SEC")});
		
		// Only execute this rule in the New Operation 
		if (!doc.getOperationClassName().equals("New")) {
			return;
		}

		// Do not try to test the fields if some key field is empty
		if (doc.ds("CUO").de("COD").getString("").trim().equals("")) {
			return;
		}
		// Only the office code is trimmed; a COD or SEC made only of spaces still goes on to the
		// request.
		if (doc.de("COD").getString("").equals("")) {
			return;
		}
		if (doc.de("SEC").getString("").equals("")) {
			return;
		}

		// Send a DB index request
		DataSet source = new DataSet();
		// The request mirrors the document's key layout: COD inside the CUO segment, plus
		// top-level COD and SEC.
		DataSet cuo = source.seg("CUO"); 
		cuo.add("COD");
		source.add("COD");
		source.add("SEC");
		
		source.de("COD").tryToSetContent(doc.de("COD").getContentString());
		source.ds("CUO").de("COD").tryToSetContent(doc.ds("CUO").de("COD").getContentString());
		source.de("SEC").tryToSetContent(doc.de("SEC").getContentString());

		TransactionEvent te = doc.applyMiddleEvent(2075, source);
		DataSet dest = (DataSet) te.getResult();
		
		// No reply, or a reply without an item, leaves the keys accepted.
		if (dest == null) {
			return;
		}

		DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		if (item == null) {
			return;
		}
		
		DataSet keys = item.getDataSet();
		// Any data set read back counts as a document already holding these keys.
		if (keys != null) {
			setError(md, lng("Document keys are not unique"), KernelEventConstants.DATA_VERIFY);
			return;
		} // end if
	} // end apply


	private static String lng(String property) {
	    return IntlObj.createMessage("un.asybrk", property);
	}

} // end class
