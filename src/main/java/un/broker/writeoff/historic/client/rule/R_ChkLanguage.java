/*
 * Rule that, when it fires, copies the language code of the visual document's locale into the
 * document's LNG field.
 */
package un.broker.writeoff.historic.client.rule;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.writeoff.historic.C_HisWriteOff;
import un.broker.writeoff.historic.D_HisWriteOff;
import un.broker.writeoff.historic.client.VD_HisWriteOff;

public class R_ChkLanguage extends Rule implements C_HisWriteOff {
	
	private VD_HisWriteOff vd;
	private D_HisWriteOff doc;
	
	public R_ChkLanguage(VD_HisWriteOff vd, D_HisWriteOff doc) {
		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		
		doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
		// Runs after the set, so the code just written becomes the field's original content.
		doc.de("LNG").changeOriginalContent();

	}

}
