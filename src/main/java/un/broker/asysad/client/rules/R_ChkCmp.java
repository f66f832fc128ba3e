/*
 * Validates a company code field on the server (middle event 1029) and, if the code is active,
 * fills and locks the sibling NAM field; otherwise it sets an error on the code.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;

public class R_ChkCmp extends Rule {
   private D_asysad sad;

   public R_ChkCmp(D_asysad sad) {
      this.sad = sad;
   }

   protected void apply(KernelEvent e) {
      DataField d = e.getDataField();
      DataSet ds = d.getParent();
      // Nothing is checked during the "View" operation or on a disabled field.
      if("View".equals(d.getDocument().getStartedOperation().getName())) {
         return;
      } else if(!d.isEnabled()) {
         return;
      } else {
         // A blank code re-enables NAM so the name can be typed by hand.
         if(d.getContent() == null || d.getContentString().trim().equals("")) {
            ds.de("NAM").setEnabled(true);
            return;
         }

         DataSet source = new DataSet();
         // The request carries the document language, the code, and the PTY.WDE date as the
         // reference date.
         source.add("LNG").tryToSetContent(this.sad.de("LNG").getString("").trim());
         source.add("COD");
         source.de("COD").tryToSetContent(ds.de("COD").getContent());
         source.add("DAT");
         source.de("DAT").tryToSetContent(this.sad.ds("PTY").de("WDE").getContent());
         TransactionEvent te = this.sad.applyMiddleEvent(1029, source);
         // A missing NAM in the result means an unknown code. A true STA means active, and the
         // name is copied as original content and locked. Any other STA means suspended. An
         // exception or null result is a system error.
         if(te.getException() == null && te.getResult() != null) {
            if(te.getResult().de("NAM") == null) {
               this.setError(d, lng("Company code incorrect"));
            } else if(te.getResult().de("STA") != null && te.getResult().de("STA").getBoolean(false)) {
               DataSet result = te.getResult();
               ds.de("NAM").tryToSetContent(result.de("NAM").getString(""));
               ds.de("NAM").changeOriginalContent();
               ds.de("NAM").setEnabled(false);
            } else {
               this.setError(d, lng("Company is suspended"));
            }
         } else {
            this.setError(d, lng("System error: Server exception in rule un.broker.asysad.client.rules.R_ChkCmp"), e);
         }

      }
   }

   private static String lng(String property) {
      return IntlObj.createMessage("un.asybrk", property);
   }
}
