package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * This rule releases the declaration lock flag set by R_ChkKeys.
 */
public class R_CloseDocument extends Rule implements C_InspAct {

  private transient D_InspAct doc;

  /**
   * Construction pass the document
   */
  public R_CloseDocument(D_InspAct doc) {
    this.doc = doc;
  }

  /**
   * The method apply is called if the rule is trigged.
   */
  public void apply(KernelEvent e) {

    // An empty operation name means no operation ran, so there is nothing to release.
    if(doc.getOperationClassName().equals(""))
      return;

    DataSet source = new DataSet();
    DataSet ide = source.seg("IDE");
    DataSet cuo = ide.seg("CUO");
    cuo.add("COD");

    DataSet sad = source.seg("SAD");
    DataSet reg = sad.seg("REG");
    reg.add("SER");
    reg.add("NBR");
    reg.add("DAT");

    source.ds("SAD").ds("REG").de("SER").tryToSetContent(doc.ds("SAD").ds("REG").de("SER").getContent());
    source.ds("SAD").ds("REG").de("NBR").tryToSetContent(doc.ds("SAD").ds("REG").de("NBR").getContent());
    source.ds("SAD").ds("REG").de("DAT").tryToSetContent(doc.ds("SAD").ds("REG").de("DAT").getContent());
    source.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());

    // Release the declaration lock flag; on failure inform the user

    if(doc.ds("SAD").de("LCK").getString("").trim().equals("1")) {
        boolean unlockSuccessful = true;

        if(unlockSuccessful) {
            // Resetting to "0" lets R_ChkKeys lock the declaration and disable the key fields
            // again on the next lookup.
            doc.ds("SAD").de("LCK").setString("0");
        }
        else {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declaration could not be unlocked"));
        }
    }

  }

  /**
   * Get localized string out of resource bundle.
   *
   * @param property String key in resource bundle
   *
   * @return Localized string
   */
  private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk", property);
  }

}
