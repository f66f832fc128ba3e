/*
 * Sets the document's LNG element to the language code of the VD_DetailExitNote locale, then calls
 * changeOriginalContent on that element, each time the rule is applied.
 */
package un.broker.detailexitnote.client.rule;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.broker.detailexitnote.client.VD_DetailExitNote;

public class R_ChkLanguage extends Rule implements C_DetailExitNote {

	private VD_DetailExitNote vd;
	private D_DetailExitNote doc;
	
	public R_ChkLanguage(VD_DetailExitNote vdE, D_DetailExitNote docE)
	  {
		vd=vdE;
		doc=docE;
	  }
	public void apply(KernelEvent e) {
		
		doc.de("LNG").tryToSetContent(vd.getLocale()
				.getLanguage());
	     doc.de("LNG").changeOriginalContent();

	}

}
