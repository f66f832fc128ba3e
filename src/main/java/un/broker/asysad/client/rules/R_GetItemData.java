/*
 * Fills the TEM section of a declaration from the item whose number the user entered in TEM.ARC.
 * It checks that item against the previous-document values already in TEM and derives a
 * proportional reference value. apply first clears every output field, then stops with a message
 * on each failed check: item number out of range, empty previous-document country, no net weight,
 * or a missing supplementary quantity. When the item's procedure maps to a suspense action, its
 * tariff codes, origin country and procedure code must match the previous document. Tariff codes
 * may be taken from the item's previous-document link string. setReferenceValue scales TEM.VLU by
 * the new quantity over the initial quantity.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.MessageFormat;
import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.asyref.UNACTTAB.C_UNACTTAB;
import un.asyref.services.AWReferenceService;
import un.asyref.services.spi.AWTariffVerifier;
import un.broker.asysad.D_asysad;
import un.broker.asysad.suspense.SADSuspenseUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

public class R_GetItemData extends Rule {
  /**
   * The declaration read and written by apply; set once by the constructor.
   */
  private D_asysad doc;

  public R_GetItemData(final D_asysad doc) {
    this.doc = doc;
  }

  public void apply(KernelEvent e) {
    //Initialize in case of the user cancels the action
    this.doc.ds("TEM").de("NBR").tryToSetContent(null);
    // Each early return below leaves these outputs cleared, so a rejected item never keeps values
    // from an earlier lookup.
    this.doc.ds("TEM").de("NET").tryToSetContent(null);
    this.doc.ds("TEM").de("QTY").tryToSetContent(null);
    this.doc.ds("TEM").de("CTC").tryToSetContent(null);
    this.doc.ds("TEM").de("N1C").tryToSetContent(null);
    this.doc.ds("TEM").de("N2C").tryToSetContent(null);
    this.doc.ds("TEM").de("VLC").tryToSetContent(null);
    this.doc.ds("TEM").de("HSC").tryToSetContent(null);

    // An empty TEM.ARC reads as 0 and ends the rule with the outputs already cleared.
    int sadItemNumber = doc.ds("TEM").de("ARC").getInt(0);

    if (sadItemNumber == 0)
      return;

    KNumberedSubDataSet items = (KNumberedSubDataSet) this.doc.ds("ITM");

    int totalItems = items.countDocuments();
    // Example: with 3 items, entering 5 shows "Item 5 does not exist" and leaves TEM.ARC
    // unchanged.
    if (sadItemNumber > totalItems) {
      String message = MessageFormat.format(lng("Item {0} does not exist in current declaration"),
                                            new Object[] {Integer.valueOf(sadItemNumber)});
      KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                    message);
      return;
    }

    // An empty TEM.CTY means no previous document was entered. Only a message is shown and TEM.ARC
    // is kept.
    if (doc.ds("TEM").de("CTY").getString("").equals("")) {
      KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                    lng("Please input the previous document reference and the item number"));
    } else {
      KNumberedSubDocument currentItm = (KNumberedSubDocument) items.getDocument(sadItemNumber);

      // The first SUP row of the item's tariff holds its supplementary unit; a blank code there
      // means the item has none.
      KNumberedSubDocument sup = (KNumberedSubDocument) ((KNumberedSubDataSet) currentItm
          .ds("TAR").ds("SUP")).getDocumentRank(1);
      boolean isSupSet = !sup.ds("normal").de("COD").getString("").trim().equals("");
      BigDecimal uniteSup = BigDecimal.ZERO;
      if (isSupSet) {
        uniteSup = GlobalConfigUtilities.getBigDecimal(sup.ds("normal").de("QTY"),
                                                       "SUP",
                                                       BigDecimal.ZERO);
      }
      BigDecimal weight = GlobalConfigUtilities.getBigDecimal(
          currentItm.ds("VIT").ds("WGT").de("NET"),
          "NETMASS",
          BigDecimal.ZERO);

      // A zero or missing weight clears TEM.ARC so the user must enter the item number again after
      // fixing it.
      if (weight.compareTo(BigDecimal.ZERO) <= 0) {
        String message = lng("Please input a weight on item {0} of declaration");
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                      MessageFormat.format(message,
                                                           new Object[] {Integer.valueOf(sadItemNumber)}));
        doc.ds("TEM").de("ARC").tryToSetContent(null);
        return;
      }

      if (isSupSet && (uniteSup.compareTo(BigDecimal.ZERO) <= 0)) {
        String message = lng("Please input a supplementary unit on item {0} of declaration");
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                      MessageFormat.format(message,
                                                           new Object[] {Integer.valueOf(sadItemNumber)}));
        doc.ds("TEM").de("ARC").tryToSetContent(null);
        return;
      }

      // Set only when tariff codes and quantities are taken from the previous-document link
      // string; it stops the default NET, QTY and VLC assignment near the end.
      boolean spec = false;

      String sadItemNB1 = currentItm.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("");
      String sadItemNB2 = currentItm.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("");
      String sadItemCountry = currentItm.ds("normal").ds("GDS").ds("ORG").de(
          "CTY").getString("");
      // Characters 2 and 3 of the extended procedure code, compared later with characters 0 and 1
      // of TEM.EXT. EXT needs at least four characters, and the "----" default gives "--".
      String sadItemPreviousCPC = currentItm.ds("normal").ds("TAR").ds("PRC").de(
          "EXT").getString("----").substring(2, 4);

      String previousItemNB1;
      String previousItemNB2;
      String previousItemCountry ;
      String previousItemRequestedCPC;
      ArefHTCompatible verifier = VerifierDelegator.getVerifier(this.doc);
      String extendedProcedure = currentItm.ds("normal").ds("TAR").ds("PRC").de("EXT").
          getString("----");
      Date wde = (Date) doc.ds("normal").ds("PTY").de("WDE").getContent();
      // Only a suspense action from this lookup triggers the three checks below. Any other result,
      // including null, goes straight to the default assignment.
      C_UNACTTAB.ACTIONS action = SADSuspenseUtil.getPreviousCPCAction(extendedProcedure.substring(2, 4),
          wde, verifier);
      if (action != null && action.isSuspenseAction()) {
        previousItemNB1 = doc.ds("TEM").de("NB1").getString("");
        previousItemNB2 = doc.ds("TEM").de("NB2").getString("");
        previousItemCountry = doc.ds("TEM").de("CTY").getString("");
        previousItemRequestedCPC = doc.ds("TEM").de("EXT")
            .getString("----").substring(0, 2);

        // 1 Suspense. Verify that NB1 and NB2 are equal to this ones got in the response
        if (!sadItemNB1.equals(previousItemNB1) || !sadItemNB2.equals(previousItemNB2)) {
          boolean error = true;
          // The link string is split on "&". With 3 or 4 parts, part 1 holds the tariff code and
          // part 2 a quantity.
          String[] value = currentItm.ds("normal").ds("LNK").ds("PRV").de(
              "DOC").getString("").
              trim().split("&");
          if (value != null && (value.length == 3 || value.length == 4)) {
            // Example: part 1 "1234567890" with a tariff length of 10 gives hs6_cod "123456",
            // tar_pr1 "78" and tar_pr2 "90"; part 1 must have at least eight characters.
            final String hs6_cod = value[1].trim().substring(0, 6);
            final String tar_pr1 = value[1].trim().substring(6, 8);
            final String tar_pr2 = value[1].trim().
                substring(8, Math.min(SADSuspenseUtil.getTariffLength(), value[1].trim().length()));
            String hsCode = hs6_cod + tar_pr1;

            // 1 Suspense
            if (hsCode.equals(previousItemNB1) && tar_pr2.equals(previousItemNB2)) {
              // A match means only the minor code part differs, so error is cleared and the later
              // checks still run on the previous document's codes.
              spec = true;
              error = false;
              //No change of HS code major, only minor, so the previous NB1 and NB2 is taken.
              sadItemNB1 = hsCode;
              sadItemNB2 = tar_pr2;

              //Dynamic TARIC getting
              AWTariffVerifier tariffVerifier = AWReferenceService.getInstance().getTariffVerifier();
              // The full code is checked against the tariff at the declaration's PTY.WDE date.
              AWTariffVerifier.TariffInfo tariffInfo = tariffVerifier.getTariff(hs6_cod + tar_pr1 + tar_pr2,
                  (Date) doc.ds("PTY").de("WDE").getContent(), false);
              // A valid tariff with a first unit of measure makes part 2 a supplementary quantity.
              // NET then comes from the item and VLC is scaled by that quantity. Otherwise part 2
              // is read as net mass.
              if (tariffInfo != null && tariffInfo.isTariffDateValid() &&
                  (tariffInfo.getUnitOfMeasure(1) != null)) {
                //Supplementary unit
                BigDecimal supUnit = GlobalConfigUtilities.
                    getBigDecimal(value[2], "SUP");
                doc.ds("TEM").de("QTY").tryToSetContent(supUnit.doubleValue());
                doc.ds("TEM").de("NET").tryToSetContent(currentItm.ds("normal").
                    ds("VIT").ds("WGT").de("NET").getContent());
                setReferenceValue(true, supUnit);
              } else {
                BigDecimal tmpWeight = GlobalConfigUtilities.
                    getBigDecimal(value[2], "NETMASS");
                doc.ds("TEM").de("NET").tryToSetContent(tmpWeight.
                    doubleValue());
                setReferenceValue(false, tmpWeight);
              }
            }
          }

          // Still true when the link string did not split into 3 or 4 parts, or its codes did not
          // match TEM.NB1 and TEM.NB2.
          if (error) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                          lng(
                "HS code of previous document item is different, please use the change of SH code option on the current declaration"));
            doc.ds("TEM").de("ARC").tryToSetContent(null);
            return;
          }
        }

        // 2 country of origin
        if (!sadItemCountry.equals(previousItemCountry)) {
          // The item number is appended after the translated text, not placed through a format
          // argument.
          KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
              lng("Country of origin of previous document is different than the one on current item") + " " +
              sadItemNumber);
          doc.ds("TEM").de("ARC").tryToSetContent(null);
          return;
        }

        // 3 CPC
        if (!sadItemPreviousCPC.equals(previousItemRequestedCPC)) {
          String message = lng(
              "Previous declaration regime ({0}) incompatible with current item regime ({1})");
          // Example: TEM.EXT "7100" gives "71" and item EXT "4071" gives "71", so they match;
          // "4000" gives "00" and fails here.
          message = MessageFormat.format(message, new Object[] {previousItemRequestedCPC, sadItemPreviousCPC});

          KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
          doc.ds("TEM").de("ARC").tryToSetContent(null);
          return;
        }
      }
      // Default path: the item's own weight and supplementary quantity fill NET and QTY, and VLC
      // is scaled by the supplementary quantity when a unit code exists, else by the weight.
      if (!spec) {
        doc.ds("TEM").de("NET").tryToSetContent(weight.doubleValue());
        doc.ds("TEM").de("QTY").tryToSetContent(uniteSup.doubleValue());
        setReferenceValue(isSupSet, (isSupSet ? uniteSup : weight));
      }

      // These fields are written on both paths; N1C and N2C hold the previous document's codes
      // when spec is true.
      doc.ds("TEM").de("NBR").tryToSetContent(currentItm.ds("normal").ds("PCK").de(
          "NBR").getContentInteger());
      doc.ds("TEM").de("CTC").tryToSetContent(sadItemCountry);
      doc.ds("TEM").de("N1C").tryToSetContent(sadItemNB1);
      doc.ds("TEM").de("N2C").tryToSetContent(sadItemNB2);
      String tariffSpecification = currentItm.ds("normal").ds("TAR").ds("HSC").de("NB5").
          getString("");
      // Example: NB1 "12345678", NB2 "90" and NB5 "X" give "12345678 90 X"; an empty NB5 leaves a
      // trailing space.
      doc.ds("TEM").de("HSC").tryToSetContent(sadItemNB1 + " " + sadItemNB2
                                                        + " " + tariffSpecification);
    }
  }

  /**
   * Sets the reference value
   * @param isSupSet boolean
   * @param unit BigDecimal
   */
  private void setReferenceValue(boolean isSupSet, BigDecimal unit) {
    // VLC = unit × VLU / initial quantity, where the initial quantity is QTYI for supplementary
    // units and NETI for weight. Example: VLU 1000, NETI 200 and unit 50 give 250.
    BigDecimal referenceValue = GlobalConfigUtilities.getBigDecimal(doc.ds("TEM").de(
        "VLU"), "NMU", BigDecimal.ZERO);
    BigDecimal opeValue = null;
    // The "NMU" MathContext rounds both the product and the quotient. The base must be non-zero,
    // since BigDecimal.divide throws on a zero divisor.
    MathContext nmuContext = GlobalConfigUtilities.getMathContext("NMU");
    if (isSupSet) {
      BigDecimal prvInitSup = GlobalConfigUtilities.getBigDecimal(doc.ds(
          "TEM").de("QTYI"), "SUP");
      opeValue = unit.multiply(referenceValue, nmuContext).divide(prvInitSup, nmuContext);
    } else {
      BigDecimal prvInitWeight = GlobalConfigUtilities.getBigDecimal(doc.ds("TEM").de(
          "NETI"), "NETMASS");
      opeValue = unit.multiply(referenceValue, nmuContext).divide(prvInitWeight, nmuContext);
    }
    // Applies the "NMU" setting to the result again before it is stored as a double.
    opeValue = GlobalConfigUtilities.getBigDecimal(opeValue, "NMU");
    doc.ds("TEM").de("VLC").tryToSetContent(opeValue.doubleValue());
  }

  /**
   * Looks up the tag in the "un.asybrk" message set; public and static, unlike the private lng of
   * R_Full_History.
   */
  public static String lng(String s) {
    return IntlObj.createMessage("un.asybrk", s);
  }
}
