/*
 * Checks items whose suspense previous procedure calls for the WAREHOUSE_BY_STOCK action. Each
 * such item must name a previous document that still agrees with it. apply fetches these items at
 * the reference date, collects the item numbers that have no previous document, and compares the
 * others through compareSadItemWithPreviousDocument. It then reports the missing items and finally
 * reports previous documents no longer linked to items. Each failing check shows a message and
 * consumes the event, so only the first failure found is reported.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.asyref.UNACTTAB.C_UNACTTAB;
import un.broker.asysad.D_asysad;
import un.broker.asysad.suspense.SADSuspenseUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;
import un.kernel.util.AWUtil;

/**
 * Rule verifying previous document on SAD items.
 *
 */
public class R_VerifyPreviousDocument extends Rule {

  private D_asysad doc;

  /**
   * Maximum length of a tariff code taken from LNK.PRV.DOC.
   */
  private int length = 0;

  public R_VerifyPreviousDocument(D_asysad doc) {
    super();
    this.doc = doc;
    String tarConfig = GlobalConfigUtilities.getProperty(".tar.config.NP");
    // A config value of "2" gives 10, "3" gives 11, and any other value, missing included, gives
    // 9.
    length = "2".equals(tarConfig) ? 10 : ("3".equals(tarConfig) ? 11 : 9);
  }

  @Override
  public void apply(KernelEvent e) {

    ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);

    // Get reference date.
    Date wde = (Date) doc.ds("IDE").ds("REG").de("DAT").getContent();
    // The registration date is preferred; WDE is used only when it is missing.
    if (wde == null) {
      wde = (Date) doc.ds("PTY").de("WDE").getContent();
    }

    // Get items requiring a previous document.

    List<C_UNACTTAB.ACTIONS> actionsRequiringPDInformation = Arrays.asList(C_UNACTTAB.ACTIONS.WAREHOUSE_BY_STOCK);
    // WAREHOUSE_BY_STOCK is the only action that makes an item need a previous document.
    List<DataSet> sadItemsRequiringPreviousDocument = SADSuspenseUtil.getSADItemsWithSuspensePreviousProcedure(doc, verifier, wde,
        actionsRequiringPDInformation);
    // With no such items the event passes unchecked.
    if ((sadItemsRequiringPreviousDocument == null) || sadItemsRequiringPreviousDocument.isEmpty()) { return; }

    // Verify if previous document specified for each registration item.
    Set<Integer> missingItems = new HashSet<Integer>();
    // Gathers every previous document found, so the final step can tell which ones are no longer
    // listed.
    List<DataSet> previousDocumentOnItems = new ArrayList<DataSet>();
    for (DataSet sadItem : sadItemsRequiringPreviousDocument) {
      // Get previous document for sad item.
      List<DataSet> previousDocuments = SADSuspenseUtil.getPreviousDocument(doc, sadItem);
      if ((previousDocuments == null) || previousDocuments.isEmpty()) {
        // The item number comes from keys.RNK, with 0 as the fallback; the set drops duplicates.
        int sadItemNumber = sadItem.ds("keys").de("RNK").getInt(0);
        missingItems.add(sadItemNumber);
      } else {
        previousDocumentOnItems.addAll(previousDocuments);

        // The first mismatch ends the rule, so later items are not compared and the missing-item
        // message is not shown.
        String error = compareSadItemWithPreviousDocument(sadItem, previousDocuments);
        if (error != null) {
          KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), error);
          e.consume();
          return;
        }
      }

    }

    // Inform user about missing items for which we need to specified previous document.
    if (!missingItems.isEmpty()) {
      String message = lng("Please, specify previous document for the following items: {0}");
      // Items 2 and 5 render as "[2, 5]" in {0}; HashSet gives no fixed order, so the list may
      // appear in another order.
      message = MessageFormat.format(message, Arrays.toString(missingItems.toArray()));
      KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
      e.consume();
      return;
    }

    // Verify if all previous documents are still listed on items.
    List<DataSet> getPreviousDocumentNotListed = SADSuspenseUtil.getPreviousDocumentNotListed(doc, previousDocumentOnItems);
    if (!getPreviousDocumentNotListed.isEmpty()) {
      // Inform user to delete previous document table.
      final int totalSadItems = doc.ds("ITM").ds("all").sizePos();
      String error = lng("Previous document {1} linked to item {0} is no longer valid, please delete the previous document");
      String itemDeleted = lng("Item {0} has been deleted, previous document {1} should be deleted");
      Iterator<DataSet> iterator = getPreviousDocumentNotListed.iterator();
      // Only the first unlisted previous document is reported.
      if (iterator.hasNext()) {
        DataSet previousDocument = iterator.next();
        previousDocument = previousDocument.ds("normal");
        // Reference is date, office code, then series and number with no space between them, then
        // " - " and the article.
        String reference = previousDocument.ds("IDE").ds("REG").de("DAT").getContentInteger() + " " + previousDocument.ds("IDE").ds("CUO").de("COD").getContentString() + " "
            + previousDocument.ds("IDE").ds("REG").de("SER").getContentString() + previousDocument.ds("IDE").ds("REG").de("NBR").getContentInteger() + " - "
            + previousDocument.ds("TAR").ds("HSC").de("ART").getContentInteger();
        int sadItemNumber = previousDocument.de("ARC").getInt(0);
        // An item number above the item count gets the deleted-item text: with 4 items, ARC 6 uses
        // itemDeleted and ARC 3 uses error.
        String message = (sadItemNumber > totalSadItems) ? itemDeleted : error;
        // {0} is the item number and {1} the reference in both message texts.
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), MessageFormat.format(message, sadItemNumber, reference));
        e.consume();
        return;
      }
    }

  }

  /**
   * Compare weight and supplementary unit on SAD item with previous document.
   *
   * @param sadItem
   *          SAD item
   * @param previousDocuments
   *          previous documents.
   * @return error message, <code>null</code> if not error.
   */
  private String compareSadItemWithPreviousDocument(DataSet sadItem, List<DataSet> previousDocuments) {

    DataSet sadItemNormal = sadItem.ds("normal");
    // Tariff key is NB1 and NB2 trimmed and joined, for example "8471" and "30" give "847130".
    String sadItemTariff = sadItemNormal.ds("TAR").ds("HSC").de("NB1").getString("").trim() + sadItemNormal.ds("TAR").ds("HSC").de("NB2").getString("").trim();
    int sadItemNumber = sadItem.ds("keys").de("RNK").getInt(0);

    // Get SAD item weight and supplementary unit.

    BigDecimal sadItemWeight = GlobalConfigUtilities.getBigDecimal(sadItemNormal.ds("VIT").ds("WGT").de("NET"), "NETMASS", BigDecimal.ZERO);
    // The item's supplementary unit is compared below only when it is non-zero.
    BigDecimal sadItemSupplementaryUnit = SADSuspenseUtil.getSupplementaryUnit(sadItem);

    // Compare with each previous document.
    for (DataSet previousDocument : previousDocuments) {
      final DataSet prvNormal = previousDocument.ds("normal");

      String prvTariff = prvNormal.ds("TAR").ds("HSC").de("NB1").getString("").trim() + prvNormal.ds("TAR").ds("HSC").de("NB2").getString("").trim();

      // S'il y a une différence sur les tarifs et que LNK.PRV.DOC est renseigné,
      // reprendre le tarif de LNK.PRV.DOC et ne pas comparer poids et unités.
      boolean isTariffChanged = false;
      // A tariff that differs from the previous document's skips the weight and unit checks only
      // if LNK.PRV.DOC holds a usable tariff.
      if (!sadItemTariff.equals(prvTariff)) {
        // LNK.PRV.DOC must split on "&" into exactly three parts; the middle part is trimmed and
        // cut to length, so "a&12345678901&b" with length 9 gives "123456789".
        String[] value = sadItemNormal.ds("LNK").ds("PRV").de("DOC").getString("").trim().split("&");
        if (value != null && value.length == 3) {
          // The new tariff replaces sadItemTariff for the rest of the loop, so later previous
          // documents are compared against it.
          sadItemTariff = value[1].trim().substring(0, Math.min(length, value[1].trim().length()));
          isTariffChanged = true;
        }
      }

      if (!isTariffChanged) {
        // A missing weight counts as zero, on either side.
        BigDecimal prvWeight = GlobalConfigUtilities.getBigDecimal(prvNormal.ds("VIT").ds("WGT").de("NET"), "NETMASS", BigDecimal.ZERO);

        BigDecimal prvSupplementaryUnit = GlobalConfigUtilities.getBigDecimal(prvNormal.ds("SUP").de("QTY"), "SUP", BigDecimal.ZERO);

        // Compare weight.
        if (sadItemWeight.compareTo(prvWeight) != 0) {
          String message = lng("On item {0} - The weight ({1}) is different than the one specified in previous document ({2})");
          return MessageFormat.format(message, sadItemNumber, AWUtil.getFormatNumber(sadItemWeight, "NETMASS"), AWUtil.getFormatNumber(prvWeight, "NETMASS"));
        }

        // Compare supplementary unit if needed.
        else if (sadItemSupplementaryUnit.compareTo(BigDecimal.ZERO) != 0 && sadItemSupplementaryUnit.compareTo(prvSupplementaryUnit) != 0) {
          String message = lng("On item {0} - Supplementary units ({1}) are different than the one specified in previous document ({2})");
          return MessageFormat.format(message, sadItemNumber, AWUtil.getFormatNumber(sadItemSupplementaryUnit, "SUP"), AWUtil.getFormatNumber(prvSupplementaryUnit, "SUP"));
        }

      }

    }
    // null means every previous document matched or had its tariff replaced.
    return null;
  }

  /**
   * Language management.
   */
  public static String lng(String property) {
    // Message text is looked up in the "un.asybrk" bundle.
    return IntlObj.createMessage("un.asybrk", property);
  }

}
