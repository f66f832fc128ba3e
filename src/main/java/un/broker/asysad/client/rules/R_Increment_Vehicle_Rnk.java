/*
 * When a New operation verifies data, stores in TEM.VEH.ITM the rank the next vehicle would take:
 * the VEH count plus one, or 1 when there are none.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;

public class R_Increment_Vehicle_Rnk extends Rule implements C_asysad {

	protected void apply(KernelEvent e) {
		DataField df = e.getDataField();
		Document doc = df.getDocument();
		KDocument kDoc = (KDocument) doc;

		if (kDoc.getOperationClassName().equals("New")
				&& (e.getID() == KernelEventConstants.DATA_VERIFY.getID())) {

			KNumberedSubDataSet sds_veh = (KNumberedSubDataSet) doc.ds("VEH");
			int totalVehicles = sds_veh.countDocuments();
			// For example, three vehicles store 4 and zero vehicles store 1.
			if ((sds_veh != null) && (totalVehicles != 0)) {
				doc.ds("TEM").ds("VEH").de("ITM").tryToSetContent(totalVehicles + 1);
			} else {
				doc.ds("TEM").ds("VEH").de("ITM").tryToSetContent(1);
			}
		}
	}
}
