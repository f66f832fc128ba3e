/*
 * Checks that the declared total package count PTY.NBR.PCK equals the sum of the items' PCK.NBR
 * counts, then checks the loading list. A blank total skips the sum and goes straight to the
 * loading-list check. A mismatch sets an error on the total field and consumes the event, and then
 * the loading list is not checked. The loading list is compared only when the flow is not -1 and
 * the first item's extended procedure maps to action "08". The LoadingListManager is created on
 * first use and reused.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

/**
 * Checks the total amount of packages.
 */
public class R_Total_Pack extends Rule {

  private LoadingListManager        loadingListManager = null;

  @Override
  public void apply(KernelEvent e) {
    D_asysad sad = (D_asysad) e.getSource();

    int flow = sadUtil.getSADFlow(sad);
    double totPkg, tempTot;

    String totPck = sad.ds("PTY").ds("NBR").de("PCK").getString("");

    if ("".equals(totPck)) {
      checkLoadingList(sad, flow, e);
      return;
    }

    // A total that is not a number makes new Double throw NumberFormatException.
    totPkg = new Double(totPck).doubleValue();

    KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");

    tempTot = 0;
    for (int j = 1; j <= itm_sds.countDocuments(); j++) {
      DataSet itm = itm_sds.getDocument(j);

      // An item with a null or empty package count adds 0.
      String itm_pck_nb = (itm.ds("PCK").de("NBR").getContent() != null && !itm.ds("PCK").de("NBR").getContent().equals("") ? itm.ds("PCK").de("NBR").getContent().toString() : "0");

      // The sum is added through BigDecimal from the decimal text, so counts 1 and 2 give exactly
      // 3.0 and not a binary rounding of it.
      tempTot = new BigDecimal(new Double(tempTot).toString()).add(new BigDecimal(itm_pck_nb)).doubleValue();
    }

    // Exact double comparison: a total of 5 against items of 2 and 3 matches, while a total of 5
    // against items of 2 and 2 raises the error.
    if (totPkg != tempTot) {
      setError(sad.ds("PTY").ds("NBR").de("PCK"), lng("Total no. of packages should be equal to the sum of the item packages"), e);
      e.consume();
    } else {
      checkLoadingList(sad, flow, e);
    }

  }

  /**
   * Verify loading list infos (packages number and weight).
   */
  private void checkLoadingList(D_asysad sad, int flow, KernelEvent e) {

    String errorMsg = null;

    // A flow of -1 skips the loading-list comparison entirely.
    if ((flow != -1) && isSADValid(sad)) {
      KNumberedSubDataSet sds = (KNumberedSubDataSet) sad.ds("LDL");
      LoadingListManager.BusinessCheckResult result = getLoadingListManager().crossCheckLoadingListInfo(sds, sad);
      if (result == LoadingListManager.BusinessCheckResult.NO_PACKAGE_OR_WEIGHT_MATCH) {
        setError(sad.ds("PTY").ds("NBR").de("PCK"), lng("Total packages and/or weight on the loading list does not match that of the SAD"), e);
        e.consume();
      }
    }

  }

  /**
   * Verify if the sad is valid.
   *
   * @param sad
   *          sad to check.
   * @return <code>true</code> if the sad is valid, else <code>false</code>.
   */
  private boolean isSADValid(KDocument sad) {

    String cprTab = "UN_CPR_TAB";
    String reqAct = "";
    KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
    // Only the first item's extended procedure decides validity.
    DataSet itm = itm_sds.getDocument(1);
    DataField d = itm.ds("TAR").ds("PRC").de("EXT");
    String extPrc = d.getString("").trim();

    // Blank procedure: the document does not qualify for the loading-list check.
    if ("".equals(extPrc)) {
      return false;
    }

    /*
     * Look up the required action for the first two digits of the extended procedure.
     */
    String x = "";
    // Only a four-character procedure is looked up, and its first two characters are used as the
    // CPR_COD key, so "4000" looks up "40".
    if (extPrc.length() == 4) {
      x = extPrc.substring(2, 4);
      x = extPrc.substring(0, 2);
      ArefHTCompatible verifier2 = VerifierDelegator.getVerifier(sad);
      // The table is read at the document's WDE date, and only the first ACT_COD returned is used.
      Iterator<?> it2 = verifier2.find(cprTab, (Date) sad.ds("PTY").de("WDE").getContent(), "ACT_COD", "CPR_COD", x);
      if (it2.hasNext()) {
        String actCod = (String) it2.next();
        if (actCod != null) {
          reqAct = actCod;

        }
      }

      if (it2 != null) {
        System.out.println("none");
        // The lookup iterator is closed once read.
        verifier2.closeIterator(it2);
      }
      // Valid only when the required action code is exactly "08"; no match leaves reqAct as "".
      return "08".equals(reqAct);
    }
    return false;
  }

  private LoadingListManager getLoadingListManager() {
    // Created on the first loading-list check and reused for every later event on this rule.
    if (loadingListManager == null) {
      loadingListManager = new LoadingListManager();
    }
    return loadingListManager;
  }

  private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk", property);
  }

}
