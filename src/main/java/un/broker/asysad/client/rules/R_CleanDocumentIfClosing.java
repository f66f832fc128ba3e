/*
 * Marks a declaration for cleaning whenever it has an open transaction, so
 * R_CleanDocumentAfterOperation rips it on the next event 82.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

public class R_CleanDocumentIfClosing extends Rule {

	@Override
	public void apply(KernelEvent e) {
		if(e.getSource() instanceof D_asysad) {
			D_asysad doc = (D_asysad) e.getSource();

			if(doc.getTransaction() != null) {
				doc.setMarkedToBeCleaned(true);
			}
		}
	}
}
