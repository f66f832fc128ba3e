/*
 * Writes the language code of the visual document's locale, such as "en" from Locale.getLanguage,
 * into the document's LNG element and then calls changeOriginalContent on that element.
 */
package un.broker.exitnote.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.exitnote.C_ExitNote;
import un.broker.exitnote.D_ExitNote;
import un.broker.exitnote.client.VD_ExitNote;

public class R_ChkLanguage
  extends Rule
  implements C_ExitNote
{
  private VD_ExitNote vd;
  private D_ExitNote doc;
  
  public R_ChkLanguage(VD_ExitNote vd, D_ExitNote doc)
  {
    this.vd = vd;
    this.doc = doc;
  }
  
  public void apply(KernelEvent e)
  {
    this.doc.de("LNG").tryToSetContent(this.vd.getLocale().getLanguage());
    
    this.doc.de("LNG").changeOriginalContent();
  }
}
