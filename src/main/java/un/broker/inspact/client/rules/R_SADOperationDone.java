package un.broker.inspact.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * After the act is stored, the server says whether all selectivity criteria
 * of the declaration are now signed off (RES.FLG) and to which lane it may be
 * re-routed (RES.COL: GRE or BLU); kept in TMP for the re-routing rule.
 */
public class R_SADOperationDone extends Rule implements C_InspAct {

	private D_InspAct doc;

	public R_SADOperationDone(D_InspAct doc) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		OperationDoneEvent ev = (OperationDoneEvent) e;
		// If the server answer, its data set or RES is missing, FLG is stored as false and COL as
		// null.
		DataSet res = ev.getServerEvent() == null || ev.getServerEvent().getDataSet() == null ? null
				: ev.getServerEvent().getDataSet().ds("RES");
		DataField flg = res == null ? null : res.de("FLG");
		DataField col = res == null ? null : res.de("COL");
		// FLG counts as true only when the server sent it as true.
		doc.ds("TMP").de("FLG").setContentSilently(Boolean.valueOf(flg != null && flg.getBoolean(false)));
		doc.ds("TMP").de("COL").setContentSilently(col == null ? null : col.getString(null));
	}
}
