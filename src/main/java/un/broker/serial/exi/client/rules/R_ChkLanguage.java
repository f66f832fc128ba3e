/*
 * On GUI_DOCUMENT_INIT, where DC_Exi registers it, stores the view locale's language code in LNG
 * and then calls changeOriginalContent on that element once the value is in place.
 */
package un.broker.serial.exi.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.serial.exi.C_Exi;
import un.broker.serial.exi.D_Exi;
import un.broker.serial.exi.client.VD_Exi;

public class R_ChkLanguage extends Rule implements C_Exi{
  private VD_Exi vd;
  private D_Exi doc;
    
  public R_ChkLanguage(VD_Exi vd, D_Exi doc) {
    this.vd = vd;
    this.doc = doc;
  }

  public void apply(KernelEvent e) {
  		doc.de ("LNG").tryToSetContent(vd.getLocale().getLanguage());
  		doc.de ("LNG").changeOriginalContent();
  }

}
