/*
 * Sets up the valuation fields when a document is opened, acting only when the event data is a
 * D_asysad. It writes the UI language into LNG. It disables the amount NMU and currency rate RAT
 * fields in the six VGS blocks INV, EFR, IFR, INS, OTC and DED, and also the CST and CIF totals.
 * For a document whose operation class is "New", it sets VGS.WRK to the default valuation mode 0
 * and records that value as the field's original content. Events carrying other data change
 * nothing.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * Initializes the SAD valuation fields when the document is opened.
 */

public class R_VAL_Init_Document extends Rule {

  /**
   * Valuation mode written into VGS.WRK for new documents.
   */
  public void apply(KernelEvent e) {

    /***************************************************************************
     * Default valuation mode for new documents.
     **************************************************************************/
    int default_ValWork = 0;

    // instanceof also rejects null, so sad is non-null inside this block.
    if ((e.getData() instanceof D_asysad)) {
      D_asysad sad = ((D_asysad) e.getData());

      // The six sub-datasets are fetched once and reused for both the NMU and the RAT disabling
      // below.
      DataSet vgs = sad.ds("VGS");
      DataSet inv = vgs.ds("INV");
      DataSet efr = vgs.ds("EFR");
      DataSet ifr = vgs.ds("IFR");
      DataSet ins = vgs.ds("INS");
      DataSet otc = vgs.ds("OTC");
      DataSet ded = vgs.ds("DED");
      /***************************************************************************
       * set LNG (langue)
       **************************************************************************/
      if ((sad != null) && (DesktopMain.currentLocale() != null) && (DesktopMain.currentLocale().getLanguage() != null)) {
        // Stores the locale's language code, for example "en" for an English locale.
        sad.de("LNG").tryToSetContent(DesktopMain.currentLocale().getLanguage());
      } else {
        // With no locale or language, LNG keeps its current content and only a console line is
        // printed.
        System.out.println(" DesktopMain.currentLocale is Null");
      }

      /***************************************************************************
       * Disable au initialisation du SAD
       **************************************************************************/
      inv.ds("AMT").de("NMU").setEnabled(false);
      // The same NMU field is disabled in each of the six blocks; a block added to VGS needs its
      // own line here and in the RAT section below.
      efr.ds("AMT").de("NMU").setEnabled(false);
      ifr.ds("AMT").de("NMU").setEnabled(false);
      ins.ds("AMT").de("NMU").setEnabled(false);
      otc.ds("AMT").de("NMU").setEnabled(false);
      ded.ds("AMT").de("NMU").setEnabled(false);

      /***************************************************************************
       * inv
       **************************************************************************/
      inv.ds("CUR").de("RAT").setEnabled(false);

      /***************************************************************************
       * efr
       **************************************************************************/
      efr.ds("CUR").de("RAT").setEnabled(false);

      /***************************************************************************
       * ifr
       **************************************************************************/
      ifr.ds("CUR").de("RAT").setEnabled(false);

      /***************************************************************************
       * ins
       **************************************************************************/
      ins.ds("CUR").de("RAT").setEnabled(false);

      /***************************************************************************
       * otc
       **************************************************************************/
      otc.ds("CUR").de("RAT").setEnabled(false);

      /***************************************************************************
       * ded
       **************************************************************************/
      ded.ds("CUR").de("RAT").setEnabled(false);

      /***************************************************************************
       * cst
       **************************************************************************/
      vgs.de("CST").setEnabled(false);

      /***************************************************************************
       * cif
       **************************************************************************/
      vgs.de("CIF").setEnabled(false);

      /***************************************************************************
       * For a new document, VGS.WRK is always set to the default valuation mode.
       **************************************************************************/
      if (sad.getOperationClassName().equals("New")) {
        // Runs only when the operation class name equals "New"; a null class name would throw
        // NullPointerException here.
        vgs.de("WRK").setInteger(default_ValWork);
        // Makes 0 the field's recorded original content right after it is set.
        vgs.de("WRK").changeOriginalContent();
      }
    }
  }
}
