package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * Rule that consumes the event while the document is opened in View mode
 */
public class R_ChkViewMode extends Rule {

	public void apply(KernelEvent e)
	{
		D_asysad doc = (D_asysad)e.getSource();
		// In View operation the event is consumed, so later handling stops.
		if("View".equals(doc.getStartedOperation().toString())){
			e.consume();
		}
	}
}
