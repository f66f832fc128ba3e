package un.broker.detailexitnote.client.rule;

import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.detailexitnote.C_DetailExitNote;

/**
 * A declaration's bar code was scanned (REG.BAR): the declaration is looked
 * for and its lines offered, as for the "select declarations" event (2031).
 */
public class R_FindWithBarCode extends Rule implements C_DetailExitNote {

	public R_FindWithBarCode() {
	}

	protected void apply(KernelEvent e) {
		DataField d = e.getDataField();
		// A missing or blank bar code field does nothing.
		if (d == null || d.getString("").trim().equals("")) return;
		Document doc = d.getDocument();
		// A field with no document, or a document not in the "New" operation, is ignored.
		if (doc == null || !"New".equals(doc.getOperationClassName())) return;
		doc.fire(new KernelEvent(doc, 2031));
	}
}
