/*
 * Recounts the declaration's non-empty items and writes the count to PTY.NBR.ITM only when it
 * differs from the stored value, recording the new value as original content.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

public class R_Chk_Nber_Items  extends Rule{

	public void apply(KernelEvent e) {	
		D_asysad sad = (D_asysad) e.getSource();
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");

		int itmCount = 0;

		// Item documents are numbered from 1, so the loop runs up to and including
		// countDocuments().
		for(int i = 1 ; i <= itm_sds.countDocuments(); i++) {			
			if(!itm_sds.getDocument(i).isEmpty()) {
				itmCount++;
			}
		}

		int sadTotItmNbrs = sad.ds("PTY").ds("NBR").de("ITM").getInt(0);

		if(itmCount != sadTotItmNbrs) {
			sad.ds("PTY").ds("NBR").de("ITM").tryToSetContent(itmCount);			
			sad.ds("PTY").ds("NBR").de("ITM").changeOriginalContent();
		}
	}
}
