/*
 * When "Client.AW.GtyStd.SusCmpGty" is "Y" and any item uses a suspension procedure, this rule
 * requires a company guarantee account (FIN.GTY.NAM) and validates it on the server via middle
 * event 6134, sending the whole document. Errors go to the account field together with the
 * consignee or exporter code, chosen by the declaration flow. Error 5 lists the items whose
 * procedure the account does not cover; other positive codes map to messages in errorCmpGtyAcc.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ChkCmpGtyAcc extends Rule implements C_asysad {
   D_asysad sad = new D_asysad();

   public R_ChkCmpGtyAcc(D_asysad sad) {
      this.sad = sad;
   }

   public void apply(KernelEvent e) {
      if(!"Y".equals(GlobalConfigUtilities.getProperty("Client.AW.GtyStd.SusCmpGty"))) {
         return;
      } else {
         boolean susProc = false;
         KNumberedSubDataSet sds_itm = (KNumberedSubDataSet)this.sad.ds("ITM");

         // Every item is scanned; extended procedure codes shorter than 4 characters are not sent
         // to sadUtil. Slot 1 of its answer is the Boolean that marks a suspension procedure.
         for(int i = 0; i < sds_itm.countDocuments(); ++i) {
            KNumberedSubDocument itm_ = sds_itm.at(i + 1);
            String extPrc = itm_.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
            if(!"".equals(extPrc) && extPrc.length() >= 4) {
               Object[] bool = sadUtil.isSusProcActCodeServer(extPrc, this.sad);
               if(((Boolean)bool[1]).booleanValue()) {
                  susProc = true;
               }
            }
         }

         // With no suspension procedure on any item, the account is not required.
         if(!susProc) {
            return;
         } else {
            BigDecimal zero = new BigDecimal("0");
            BigDecimal gtyTax = zero;
            gtyTax = gtyTax.add(this.sad.ds("FIN").ds("GTY").de("AMT").getBigDecimal(zero));
            DataField cmpGtyAcc = this.sad.ds("FIN").ds("GTY").de("NAM");
            if(cmpGtyAcc.getString("").equals("")) {
               this.setError(cmpGtyAcc, lng("Company guarantee account is mandatory"), cmpGtyAcc, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
            } else {
               DataField cmp = null;
               // Flow 1 flags the consignee code; any other flow flags the exporter code.
               int sadFlow = sadUtil.getSADFlow(this.sad);
               if(sadFlow == 1) {
                  cmp = this.sad.ds("CMP").ds("CON").de("COD");
               } else {
                  cmp = this.sad.ds("CMP").ds("EXP").de("COD");
               }

               DataSet source = new DataSet();
               source.seg("ACC").add("COD").tryToSetContent(cmpGtyAcc.getString(""));
               source.add("DOC").tryToSetContent(this.sad);
               TransactionEvent te = this.sad.applyMiddleEvent(6134, source);
               if(te.getException() == null && te.getResult() != null) {
                  // An ERR of 0, or a missing value read as 0, means the account is accepted.
                  int error = te.getResult().de("ERR").getInt(0);
                  if(error > 0) {
                     if(te.getResult().de("ERR").getInt(0) == 5) {
                        String errItems = "";
                        String itmNbr = "";
                        Map itmList = (TreeMap)te.getResult().de("ITM").getContent();
                        int o = 1;

                        // ITM maps item numbers to numbers reported by the server, and item
                        // numbers 1 to the item count are probed in order. For example, keys 2 and
                        // 4 holding 2 and 4 give "2,4", with the variable o adding commas after
                        // the first.
                        for(int i = 1; i <= sds_itm.countDocuments(); ++i) {
                           if(itmList.get(i) != null) {
                              itmNbr = Integer.toString(((Integer)itmList.get(Integer.valueOf(i))).intValue());
                              if(o == 1) {
                                 errItems = errItems + itmNbr;
                              } else {
                                 errItems = errItems + "," + itmNbr;
                              }

                              ++o;
                           }
                        }

                        this.setError(getList(new MessageDestination[]{cmpGtyAcc, cmp}), lng("The requested customs procedure is not covered by the guarantee account: Items") + " " + errItems, getList(new MessageDestination[]{cmpGtyAcc, cmp}), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                     } else {
                        this.setError(getList(new MessageDestination[]{cmpGtyAcc, cmp}), lng(errorCmpGtyAcc[error]), getList(new MessageDestination[]{cmpGtyAcc, cmp}), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                     }
                  }
               } else {
                  // An exception or missing result is reported on the consignee or exporter code
                  // field.
                  this.setError(cmp, lng("System error: Server exception in rule un.broker.asysad.client.rules.R_ChkCmpGtyAcc"), cmp, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
               }

            }
         }
      }
   }

   private static String lng(String property) {
      return IntlObj.createMessage("un.asybrk", property);
   }
}
