/*
 * Copies the language code of the visual document's locale, such as "en" or "fr", into LNG. It
 * then records that value as the field's original content.
 */
package un.broker.serial.sto.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.serial.sto.C_Sto;
import un.broker.serial.sto.D_Sto;
import un.broker.serial.sto.client.VD_Sto;

/**
 * Sets the document language from the locale of the visual document
 */
public class R_ChkLanguage extends Rule implements C_Sto {
    private VD_Sto vd;
    private D_Sto doc;
  
  	public R_ChkLanguage(VD_Sto vd, D_Sto doc){
      this.vd=vd;
    	this.doc=doc;
  	}

  	public void apply(KernelEvent e) {
      doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
      doc.de("LNG").changeOriginalContent();
	}
}
