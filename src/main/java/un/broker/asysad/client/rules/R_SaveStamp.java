/*
 * When the document is prepared for sending under certain operations, fills an empty stamp field
 * with the current user's signature.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.UserBiometricsInfo;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;

import un.broker.asysad.D_asysad;

public class R_SaveStamp extends Rule {

    public void apply(KernelEvent e) {

		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)e;
		int operation = ev.getOperation().getID();
		D_asysad doc = (D_asysad)ev.getDocument();

		// These operations fill STM CUS, and 273 or 276 fill STM BRO; an existing value is never
		// overwritten.
		if(operation == 259 ||
				operation == 280 ||
				operation == 281 ||
				operation == 297 ||
				operation == 278){
			if (doc.ds("STM").de("CUS").getContent()==null)
			{
				doc.ds("STM").de("CUS").tryToSetContent(UserBiometricsInfo.getUserBiometricsInfo().getSignature());
				// The normal part of the event's result is written too, so it carries the same
				// signature as the document.
				ev.getResult().ds("normal").ds("STM").de("CUS").tryToSetContent(UserBiometricsInfo.getUserBiometricsInfo().getSignature());
			}
		}

		if(operation == 273 ||
				operation == 276){
			if (doc.ds("STM").de("BRO").getContent()==null)
			{
				doc.ds("STM").de("BRO").tryToSetContent(UserBiometricsInfo.getUserBiometricsInfo().getSignature());
				ev.getResult().ds("normal").ds("STM").de("BRO").tryToSetContent(UserBiometricsInfo.getUserBiometricsInfo().getSignature());
			}
		}

	}
}
