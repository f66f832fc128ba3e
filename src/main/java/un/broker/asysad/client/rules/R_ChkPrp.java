/*
 * Verifies a principal code field on the server and fills its sibling NAM field with the returned
 * name. An empty code re-enables NAM for manual entry. A known code fills NAM, makes it the
 * original content and locks it, then re-fires verification of FIN/GTY/NAM so that field's checks
 * run again.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.DataVerify;
import so.util.DebugOutput;

import un.broker.asysad.D_asysad;

public class R_ChkPrp extends Rule
{
  /**
   * Document used to send the server request and to read PTY/WDE.
   */
  private D_asysad sad;

  public R_ChkPrp(D_asysad sad) {
    this.sad = sad;
  }
  protected void apply(KernelEvent e)
  {
    DataField d = e.getDataField();
    // Sibling fields such as NAM sit in the code field's parent dataset.
    DataSet ds = d.getParent();
      
    if (!d.isEnabled())  return;
    
    if (d.getHumanName() != null) 
      DebugOutput.print("+++ R_ChkPrp apply on "+d.getHumanName());
    
    if (d.getContent() == null || d.getContentString().trim().equals("")) {
      ds.de("NAM").setEnabled(true);
      return;
    }
    // Get data from the server

    DataSet source = new DataSet();
    source.add("COD");
    source.de("COD").copyFrom(d);
    source.add("DAT");
    // The lookup is dated by PTY/WDE and uses the document's LNG.
    source.de("DAT").tryToSetContent(sad.ds("PTY").de("WDE").getContent());
    source.add("LNG");
    source.de("LNG").tryToSetContent(d.getDocument().de("LNG").getContentString());

    TransactionEvent te = sad.applyMiddleEvent(1042, source);

    // A failed request raises an error tied to the triggering event. An unknown code below uses
    // DATA_VERIFY instead and clears NAM.
    if (te.getException() != null || te.getResult() == null)
    {
      setError(d, lng("System error: Problem in checking principal") , e);
      return;
    }
    if (te.getResult().de("NAM") == null)
    {
      setError(d, lng("Principal code incorrect") , KernelEventConstants.DATA_VERIFY);
      ds.de("NAM").tryToSetContent("");
      return;
    }
    
    DataSet result = te.getResult();

    ds.de("NAM").tryToSetContent(result.de("NAM").getString(""));
    
    ds.de("NAM").changeOriginalContent();
    ds.de("NAM").setEnabled(false);
    
    DataField guaranteeAcc = d.getDocument().ds("FIN").ds("GTY").de("NAM");
    KernelEvent dv = new DataVerify(guaranteeAcc);
    guaranteeAcc.fire(dv);
  }

  private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk",property);
  }
}
