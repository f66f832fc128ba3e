/*
 * Validates a post entry on a declaration that is assessed, paid, exited or totally exited, using
 * the payment accounts before and after it. Each account code is sent to server event 2028. A
 * valid account then gets event 2029 (type C) or 2030 (other types), and, unless the returned item
 * has type 3, a balance query through event 2031. The validity, suspension, balance and overdraft
 * values gathered this way feed a chain of cases keyed on the account types, the receipt field and
 * the amounts. The first failing case shows a dialog, consumes the event and returns.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ChkPEOperation extends Rule {
  /**
   * Used only as the parent of the dialogs; the no-argument constructor leaves it null.
   */
  private VD_asysad vd;

  public R_ChkPEOperation() {
  }

  public R_ChkPEOperation(VD_asysad vd) {
    this.vd = vd;
  }

  public void apply(KernelEvent e) {
    D_asysad sad = (D_asysad) e.getSource();
    DataSet source1 = null, source2 = null, result1 = null, result2 = null;
    double balA1 = 0.0, balA2 = 0.0, maxOvdrftA1 = 0.0, maxOvdrftA2 = 0.0;
    TransactionEvent te1 = null, te2 = null;
    // Every flag starts true and every amount at 0.0. An empty code, a failed call or a non-valid
    // reply therefore leaves that account treated as invalid and suspended, with zero balance and
    // overdraft.
    boolean invalidA1 = true, invalidA2 = true, suspendedA1 = true, suspendedA2 = true;

    // The null status returns first, so the equals calls below never see null.
    if (sad.getDocumentStatus() == null) return;
    if (!sad.getDocumentStatus().equals("Assessed")
        && !sad.getDocumentStatus().equals("Paid")
        && !sad.getDocumentStatus().equals("Exited")
        && !sad.getDocumentStatus().equals("Totally exited")) return;
    if (!sad.ds("FIN").de("ACC").isEnabled()) return;

    double m1, m2;
    // m1 is the assessed amount before post entry and m2 the amount after it; an empty field reads
    // as 0.0.
    m1 = sad.ds("IDE").ds("PST").ds("TMP").de("DTY").getDouble(0.0);
    m2 = sad.ds("FIN").ds("AMT").de("DTY").getDouble(0.0);

    // True only when the property is exactly "N"; any other value makes it false.
    boolean canBeRefundable
        = "N".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.NoPECan"));

    // With the flag false, a drop in amount on a declaration with a receipt serial is rejected
    // before any server call, e.g. m1 = 200, m2 = 150.
    if (!canBeRefundable && (m1 > m2 & !"".equals(sad.ds("IDE").ds("RCP").de("SER").getString("")))) {
      KOptionPane.showMessageDialog(vd, lng("Declaration cannot become refundable"));
      e.consume();
      return;
    }

    // A1 and typ1 describe the account before post entry, and A2 and typ2 the account after it.
    // Together with rcp being empty or not, the types select which case block below applies.
    String A1 = sad.ds("IDE").ds("PST").ds("TMP").de("ACC").getString("").trim();
    String A2 = sad.ds("FIN").de("ACC").getString("").trim();
    String typ1 = sad.ds("IDE").ds("PST").ds("TMP").de("TY1").getString("").trim();
    String typ2 = sad.ds("IDE").ds("PST").ds("TMP").de("TY2").getString("").trim();
    String rcp = sad.ds("IDE").ds("PST").ds("TMP").de("RCP").getString("").trim();

    // Look up both accounts (before and after post entry)
    if (!"".equals(A1)) {
      // A blank code skips the lookup, leaving result1 null and A1's flags true.
      source1 = new DataSet();
      source1.seg("ACC").add("COD").tryToSetContent(A1);
      te1 = sad.applyMiddleEvent(2028, source1);
      result1 = te1.getResult();
    }
    if (!"".equals(A2)) {
      source2 = new DataSet();
      source2.seg("ACC").add("COD").tryToSetContent(A2);
      te2 = sad.applyMiddleEvent(2028, source2);
      result2 = te2.getResult();
    }
    // A VLD of "1" is the only way invalidA1 is cleared. The reply's BEG and END dates are then
    // added to the same request, which is reused for the next call.
    if (result1 != null && result1.de("VLD").getString("").trim().equals("1")) {
      invalidA1 = false;
      DataField begDate = result1.ds("normal").ds("ACC").ds("DAT").de("BEG");
      DataField endDate = result1.ds("normal").ds("ACC").ds("DAT").de("END");
      DataSet dat = source1.ds("ACC").seg("DAT");
      dat.add("BEG");
      dat.add("END");
      source1.ds("ACC").ds("DAT").de("BEG").copyFrom(begDate);
      source1.ds("ACC").ds("DAT").de("END").copyFrom(endDate);

      String accountType = result1.de("TYP").getString("").trim();
      // maxOvdrftA1 is read only for a C-type account.
      if (accountType.equals("C")) {
        maxOvdrftA1 = result1.ds("normal").ds("ACC").de("AMT").getDouble(0.0);
        te1 = sad.applyMiddleEvent(2029, source1);
      } else
        te1 = sad.applyMiddleEvent(2030, source1);
      // suspendedA1 is cleared only when this reply has no exception, holds content and that
      // item's type is not 3.
      if (te1.getException() == null && te1.getResult() != null && te1.getResult().getContent() != null) {
        DataSet dest = te1.getResult();
        DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
        if (item.getType() != 3) {
          suspendedA1 = false;
          // A new request replaces source1 for event 2031. It holds the prior account code, with
          // TYP "1" for a C account or "2" otherwise.
          source1 = new DataSet();
          source1.add("COD").copyFrom(sad.ds("IDE").ds("PST").ds("TMP").de("ACC"));
          source1.add("TYP");
          if (accountType.equals("C"))
            source1.de("TYP").tryToSetContent("1");
          else
            source1.de("TYP").tryToSetContent("2");
          te1 = sad.applyMiddleEvent(2031, source1);
          if (te1.getException() == null) {
            result1 = te1.getResult();
            // The balance is taken only when Err_flg is "0"; otherwise balA1 stays 0.0.
            if (result1 != null && result1.de("Err_flg").getString("").trim().equals("0"))
              balA1 = result1.de("BAL").getDouble();
          }
        }
      }
    }
    // Same sequence for the new account (FIN.ACC), filling invalidA2, suspendedA2, maxOvdrftA2 and
    // balA2.
    if (result2 != null && result2.de("VLD").getString("").trim().equals("1")) {
      invalidA2 = false;
      DataField begDate = result2.ds("normal").ds("ACC").ds("DAT").de("BEG");
      DataField endDate = result2.ds("normal").ds("ACC").ds("DAT").de("END");
      DataSet dat = source2.ds("ACC").seg("DAT");
      dat.add("BEG");
      dat.add("END");
      source2.ds("ACC").ds("DAT").de("BEG").copyFrom(begDate);
      source2.ds("ACC").ds("DAT").de("END").copyFrom(endDate);

      String accountType = result2.de("TYP").getString("").trim();
      if (accountType.equals("C")) {
        maxOvdrftA2 = result2.ds("normal").ds("ACC").de("AMT").getDouble(0.0);
        te2 = sad.applyMiddleEvent(2029, source2);
      } else
        te2 = sad.applyMiddleEvent(2030, source2);
      if (te2.getException() == null && te2.getResult() != null && te2.getResult().getContent() != null) {
        DataSet dest = te2.getResult();
        DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
        if (item.getType() != 3) {
          suspendedA2 = false;
          source2 = new DataSet();
          source2.add("COD").copyFrom(sad.ds("FIN").de("ACC"));
          source2.add("TYP");
          if (accountType.equals("C"))
            source2.de("TYP").tryToSetContent("1");
          else
            source2.de("TYP").tryToSetContent("2");
          te2 = sad.applyMiddleEvent(2031, source2);
          if (te2.getException() == null) {
            result2 = te2.getResult();
            if (result2 != null && result2.de("Err_flg").getString("").trim().equals("0"))
              balA2 = result2.de("BAL").getDouble();
          }
        }
      }
    }

    // No prior account, no receipt, new credit account: rejected if PRE is set or the earlier
    // receipt amount is non-zero.
    if ("".equals(A1) && "".equals(rcp) && typ2.equals("C")) {
      if (!sad.ds("IDE").ds("PST").ds("TMP").de("PRE").getString("").equals("")) {
        KOptionPane.showMessageDialog(vd,
            lng("Declaration has been pre-paid, credit account forbidden"));
        e.consume();
        return;
      } else if (sad.ds("LST").ds("RCP").de("AMT").getDouble(0.0) != 0.0) {
        KOptionPane.showMessageDialog(vd,
            lng("Initial declaration has been paid cash, credit account is not authorized"));
        e.consume();
        return;
      }
    }
    // No prior account but a receipt. A credit new account is rejected. A prepaid one needs a
    // higher amount whose increase the balance covers: m1 = 100, m2 = 150, balA2 = 40 gives -10,
    // so it is rejected.
    if ("".equals(A1) && !"".equals(rcp)) {
      if (typ2.equals("P")) {
        if (m2 <= m1) {
          KOptionPane.showMessageDialog(vd,
              lng("Assessed amount resulting from post entry must be greater than assessed amount prior to post entry"));
          e.consume();
          return;
        }
        if (suspendedA2 || balA2 - (m2 - m1) < 0.0) {
          KOptionPane.showMessageDialog(vd,
              lng("Account is suspended or has insufficient credit"));
          e.consume();
          return;
        }
      }
      if (typ2.equals("C")) {
        KOptionPane.showMessageDialog(vd,
            lng("Adding a credit account to a declaration paid by cash is not authorised"));
        e.consume();
        return;
      }
    }

    if ("P".equals(typ1)) {
      // Prepaid before with no new account: unchanged amounts such as m1 = m2 = 80 are rejected.
      if ("".equals(A2) && m1 == m2) {
        KOptionPane.showMessageDialog(vd,
            lng("Assessed amount resulting from post entry cannot not be equal to assessed amount prior to post entry for PE operation Prepaid -> Cash"));
        e.consume();
        return;
      } else if (typ2.equals("C")) {
        KOptionPane.showMessageDialog(vd,
            lng("Adding a credit account to a prepaid declaration not authorised"));
        e.consume();
        return;
      } else if (typ2.equals("P")) {
        if (!A1.equals(A2)) {
          if (suspendedA1) {
            KOptionPane.showMessageDialog(vd,
                lng("Prepayment account used prior to post entry is no longer active"));
            e.consume();
            return;
          } else if (suspendedA2 || balA2 - m2 < 0.0) {
            KOptionPane.showMessageDialog(vd,
                lng("Account is suspended or has insufficient credit"));
            e.consume();
            return;
          }
        } else {
          // Same prepaid account. An unchanged amount only needs the account to exist, and a lower
          // amount needs it not suspended. A higher amount needs the balance to cover the
          // increase.
          if (m1 == m2) {
            if (invalidA2) {
              KOptionPane.showMessageDialog(vd,
                  lng("Account inexistent"));
              e.consume();
              return;
            }
          } else if (m1 > m2) {
            if (suspendedA2) {
              KOptionPane.showMessageDialog(vd, lng("Account is suspended"));
              e.consume();
              return;
            }
          } else {
            if (suspendedA2 || balA2 - (m2 - m1) < 0.0) {
              KOptionPane.showMessageDialog(vd,
                  lng("Account is suspended or has insufficient credit"));
              e.consume();
              return;
            }
          }
        }
      }
    }

    // Credit before with no receipt: both leaving the account empty and switching to prepaid need
    // the old credit account still active.
    if (typ1.equals("C") && "".equals(rcp)) {
      if ("".equals(A2) && suspendedA1) {
        KOptionPane.showMessageDialog(vd,
            lng("Credit account used prior to post entry is no longer active"));
        e.consume();
        return;
      } else if (typ2.equals("P")) {
        if (suspendedA1) {
          KOptionPane.showMessageDialog(vd,
              lng("Credit account used prior to post entry is no longer active"));
          e.consume();
          return;
        } else if (suspendedA2 || balA2 - m2 < 0.0) {
          KOptionPane.showMessageDialog(vd,
              lng("Account is suspended or has insufficient credit"));
          e.consume();
          return;
        }
      } else if (typ2.equals("C")) {
        if (!A1.equals(A2)) {
          if (suspendedA1) {
            KOptionPane.showMessageDialog(vd,
                lng("Credit account used prior to post entry is no longer active"));
            e.consume();
            return;
          } else if (!"".equals(A2) && (suspendedA2
              || Math.abs(balA2 - m2) > maxOvdrftA2)) {
            KOptionPane.showMessageDialog(vd,
                lng("Account is suspended or has insufficient credit"));
            e.consume();
            return;
          }
          else if (sad.ds("LST").ds("RCP").de("AMT").getDouble(0.0) != 0.0) {
            KOptionPane.showMessageDialog(vd,
                lng("Initial declaration has been paid credit, change of credit account not authorized"));
            e.consume();
            return;
          }
        } else {
          if (m1 == m2) {
            if (invalidA2) {
              KOptionPane.showMessageDialog(vd,
                  lng("Account inexistent"));
              e.consume();
              return;
            }
          } else if (m1 > m2) {
            if (suspendedA2) {
              KOptionPane.showMessageDialog(vd,
                  lng("Account is suspended"));
              e.consume();
              return;
            }
          } else {
            // Only the increase counts here: balA2 = 100, m1 = 300, m2 = 500, limit 50 gives |100
            // - 200| = 100, so it is rejected.
            if (suspendedA2 || Math.abs(balA2 - (m2 - m1)) > maxOvdrftA2) {
              KOptionPane.showMessageDialog(vd,
                  lng("Account is suspended or has insufficient credit"));
              e.consume();
              return;
            }
          }
        }
      }
    }

    // Credit before with a receipt. Prepaid after needs a covered increase; credit after needs the
    // same, existing account.
    if (typ1.equals("C") && !"".equals(rcp)) {
      if (typ2.equals("P")) {
        if (m2 <= m1) {
          KOptionPane.showMessageDialog(vd,
              lng("Assessed amount resulting from post entry must be greater than assessed amount prior to post entry"));
          e.consume();
          return;
        } else if (m2 > m1 && (suspendedA2 || balA2 - (m2 - m1) < 0.0)) {
          KOptionPane.showMessageDialog(vd,
              lng("Account is suspended or has insufficient credit"));
          e.consume();
          return;
        }
      } else if (typ2.equals("C")) {
        if (!A1.equals(A2)) {
          KOptionPane.showMessageDialog(vd,
              lng("Change of account not authorised"));
          e.consume();
          return;
        } else if (invalidA2) {
          KOptionPane.showMessageDialog(vd,
              lng("Account inexistent"));
          e.consume();
          return;
        }
      }
    }
  }

  /**
   * The English text is the key passed to IntlObj.createMessage under "un.asybrk".
   */
  private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
