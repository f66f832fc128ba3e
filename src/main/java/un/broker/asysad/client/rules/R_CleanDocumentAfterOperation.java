/*
 * Cleans a declaration in two steps on event 82. The first event only marks the document, and a
 * later one rips its data set through AWGCUtil. A document already marked by
 * R_CleanDocumentIfClosing is ripped on its first event 82.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.adtcommons.client.visual.AWGCUtil;
import un.broker.asysad.D_asysad;

public class R_CleanDocumentAfterOperation extends Rule {

	@Override
	public void apply(KernelEvent e) {
		if(e.getSource() instanceof D_asysad) {
			if(82 == e.getID()) {
				D_asysad doc = (D_asysad) e.getSource();

				if(doc.isMarkedToBeCleaned()) {
					AWGCUtil.ripDataSet(doc);
				} else {
					doc.setMarkedToBeCleaned(true);
				}



			}
		}
	}
}
