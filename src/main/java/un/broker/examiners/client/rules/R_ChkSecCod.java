package un.broker.examiners.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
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
 * This class checks the section code against the server and the office.
 */
 
public class R_ChkSecCod extends Rule implements C_Examiners {
	private D_Examiners doc;
	
	/**
	 * R_ChkSecCod constructor
	 */
	public R_ChkSecCod() {
		super();
	}

	protected void apply(KernelEvent e) {
	    DataField d = e.getDataField();
		// The document is taken from the triggering field on every call, so this field holds the
		// last one seen.
		doc = (D_Examiners) d.getDocument();
		if (doc == null) {
			return;
		}

		// This rule is only execute when the field is enabled
		if (!d.isEnabled()) {
			return;
		}

		// Only execute when the content is something other than null or spaces
		if (d.getContent() == null) {
			return;
		}
		if (d.getContentString().trim().equals("")) {
			return;
		}
		
		// Send a documentread class to the server
		DataSet source = new DataSet();
		// The request carries the section code and the document's office code, in the same layout
		// as the document.
		source.add("COD");
		source.de("COD").copyFrom(d);
		source.seg("CUO").add("COD");
		source.ds("CUO").de("COD").copyFrom(doc.ds("CUO").de("COD"));
		TransactionEvent te = doc.applyMiddleEvent(1047, source);
	
		// A server exception, no result or an empty result all give the same system error on the
		// section field, and the check stops.
		if (te.getException() != null || te.getResult() == null || te.getResult().getContent() == null) {
			setError(d, lng("System error: Server exception in rule un.broker.examiners.client.rules.R_ChkSecCod"), e);
			return;
		} // end if
		
		DataSet dest = (DataSet) te.getResult();
		DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		if (item.getType() == 3) {
			// The error is attached to both the section and the office field, since either one may
			// be wrong.
			setError(getList(new MessageDestination[] {d, doc.ds("CUO").de("COD")}), lng("Section code incorrect"), getList(new MessageDestination[] {d, doc.ds("CUO").de("COD")}), KernelEventConstants.DATA_VERIFY);
		} else {
			// Any other item type is taken to carry the section read back; its office must match
			// the one sent.
			DataSet sec = item.getDataSet();
			// Both office codes are trimmed but compared case-sensitively.
			if (!source.ds("CUO").de("COD").getString("").trim().equals(sec.ds("CUO").de("COD").getString("").trim())) {
				setError(getList(new MessageDestination[] {d, doc.ds("CUO").de("COD")}), lng("Section does not belong to this office"), getList(new MessageDestination[] {d, doc.ds("CUO").de("COD")}),
						KernelEventConstants.DATA_VERIFY);
			} // end if
		} // end if
	} // end apply
	
	private static String lng(String property) {
	    return IntlObj.createMessage("un.asybrk", property);
	}
} // end class
