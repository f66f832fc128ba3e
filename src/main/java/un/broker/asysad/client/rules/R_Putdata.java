/*
 * Keeps the TEM/CTN package and goods fields in step with an item number entered in a field. Each
 * real change first clears them, then fills them from that item of the ITM set if the item exists.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;

/**
 * When the item number in the field changes, copies the package and goods
 * data of that item of "ITM" into "TEM"/"CTN".
 * 
 */
public class R_Putdata extends Rule {

	public void apply(KernelEvent e) {

		DataField d = e.getDataField();
		D_asysad sad = (D_asysad) d.getDocument();
		Integer k = d.getContentInteger();
		// A null original or current value counts as -1, so the early return happens only when
		// both are set and equal. A change from 3 to 3 returns; null to 3 or 3 to null goes on.
		Number oldValue = d.getOriginalContent() != null ? (Number) d
				.getOriginalContent() : Integer.valueOf(-1);
		Number newValue = d.getContent() != null ? (Number) d.getContent() : Integer.valueOf(-1);

		if (oldValue.intValue() != -1 && newValue.intValue() != -1) {
			if (oldValue.intValue() == newValue.intValue()) {
				return;
			}
		}

		sad.ds("TEM").ds("CTN").de("GDS").tryToSetContentNull();
		sad.ds("TEM").ds("CTN").ds("PKG").de("TYP")
				.tryToSetContentNull();
		sad.ds("TEM").ds("CTN").ds("PKG").de("NBR")
				.tryToSetContentNull();
		sad.ds("TEM").ds("CTN").ds("PKG").de("WGT")
				.tryToSetContentNull();

		// An empty item number leaves the fields cleared.
		if (k == null) {
			return;
		}

		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad
				.ds("ITM");

		// A number past the last item also leaves them cleared: with 5 items, 6 returns here.
		if (k.intValue() > itm_sds.countDocuments()) {
			return;
		}

		DS_Itm itm = (DS_Itm) (Object) itm_sds.at(k);
		sad.ds("TEM").ds("CTN").ds("PKG").de("NBR")
				.tryToSetContent(itm.ds("PCK").de("NBR").getContent());
		sad.ds("TEM").ds("CTN").ds("PKG").de("WGT")
				.tryToSetContent(
						itm.ds("VIT").ds("WGT").de("GRS")
								.getContent());
		sad.ds("TEM").ds("CTN").ds("PKG").de("TYP")
				.tryToSetContent(
						itm.ds("PCK").ds("TYP").de("COD")
								.getContentString());
		// Overwrites the package count set above with its double value.
		sad.ds("TEM").ds("CTN").ds("PKG").de("NBR")
				.tryToSetContent(
						itm.ds("PCK").de("NBR").getContentDouble());
		sad.ds("TEM").ds("CTN").de("GDS").tryToSetContent(
				itm.ds("GDS").de("DS3").getContentString());
	}

}
