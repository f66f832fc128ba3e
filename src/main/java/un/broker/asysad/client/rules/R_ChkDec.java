/*
 * Validates the declarant code DEC.COD on the server (middle event 1033). On success it fills and
 * locks the declarant name, sets the BRO marker and licence, and may replace the consignee or
 * exporter code with the company returned. A failure sets an error on the code field. The
 * ".AW.DecNam" property "P" keeps the name empty and disabled.
 */
package un.broker.asysad.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.sharedUtils.ServerDate;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ChkDec extends Rule {
   private D_asysad sad;

   public R_ChkDec(D_asysad sad) {
      this.sad = sad;
   }

   public void apply(KernelEvent e) {
      // The code field is always DEC.COD, whatever field raised the event.
      DataField d = this.sad.ds("DEC").de("COD");
      if("View".equals(d.getDocument().getStartedOperation().getName())) {
         return;
      } else {
         DataSet ds = d.getParent();
         // A disabled field is still checked when it has content; only a disabled empty field is
         // skipped.
         if(!d.isEnabled()) {
            if(d.getContent() == null || d.getContentString().trim().equals("")) {
               return;
            }
         } else if(d.getContent() == null || d.getContentString().trim().equals("")) {
            ds.de("NAM").setEnabled(true);
            if("P".equals(GlobalConfigUtilities.getProperty(this.sad, ".AW.DecNam"))) {
               ds.de("NAM").setEnabled(false);
            }

            return;
         }

         DataSet source = new DataSet();
         source.add("LNG").tryToSetContent(this.sad.de("LNG").getString("").trim());
         source.add("COD");
         source.de("COD").copyFrom(d);
         source.add("DAT");
         // The reference date is PTY.WDE, or else the server date reduced to the day by formatting
         // and reparsing as dd/MM/yyyy. Any failure there is swallowed and leaves DAT empty.
         DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
         if(this.sad.ds("PTY").de("WDE").getContent() == null) {
            try {
               ServerDate s_date = new ServerDate();
               s_date.initServerDate(this.sad, e);
               source.de("DAT").tryToSetContent(formatter.parse(formatter.format(s_date)));
            } catch (Exception e1) {}
         } else {
            source.de("DAT").tryToSetContent(this.sad.ds("PTY").de("WDE").getContent());
         }

         // LIC is cleared before the call so that only the licence of a declarant whose FLG is not
         // "false" ends up in it.
         ds.de("LIC").tryToSetContent(null);
         TransactionEvent te = this.sad.applyMiddleEvent(1033, source);
         if(te.getException() == null && te.getResult() != null) {
            if(te.getResult().de("NAM") == null) {
               this.setError(d, lng("Declarant code incorrect"));
            } else if(te.getResult().de("STA") != null && te.getResult().de("STA").getBoolean(false)) {
               DataSet result = te.getResult();
               if(!"P".equals(GlobalConfigUtilities.getProperty(this.sad, ".AW.DecNam"))) {
                  ds.de("NAM").tryToSetContent(result.de("NAM").getString(""));
               } else {
                  ds.de("NAM").tryToSetContent("");
               }

               ds.de("NAM").changeOriginalContent();
               ds.de("NAM").setEnabled(false);
               // With FLG "false", BRO becomes -1. If the server also returns a company, flow "I"
               // targets the consignee code and flow "E" the exporter code. The user is told by
               // dialog, and the code is replaced when its trimmed value differs from the returned
               // company code.
               if("false".equals(result.de("FLG").getString(""))) {
                  ds.de("BRO").tryToSetContent(-1);
                  if(!"".equals(result.de("CMP").getString(""))) {
                     if("I".equals(this.sad.ds("PTY").de("FLW").getString(""))) {
                        if((!"".equals(this.sad.ds("CMP").ds("CON").de("COD").getString("")) || !result.de("CMP").getString("").equals(this.sad.ds("CMP").ds("CON").de("COD"))) && !this.sad.ds("CMP").ds("CON").de("COD").getString("").trim().equals(result.de("CMP").getString(""))) {
                           KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Consignee will change"));
                           this.sad.ds("CMP").ds("CON").de("COD").setString(result.de("CMP").getString(""));
                        }
                     } else if("E".equals(this.sad.ds("PTY").de("FLW").getString("")) && (!"".equals(this.sad.ds("CMP").ds("EXP").de("COD").getString("")) || !result.de("CMP").getString("").equals(this.sad.ds("CMP").ds("EXP").de("COD"))) && !this.sad.ds("CMP").ds("EXP").de("COD").getString("").trim().equals(result.de("CMP").getString(""))) {
                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Exporter will change"));
                        this.sad.ds("CMP").ds("EXP").de("COD").setString(result.de("CMP").getString(""));
                     }
                  }
               } else {
                  // Any other FLG copies the server's licence into LIC and sets BRO to 0.
                  ds.de("LIC").tryToSetContent(result.de("LIC").getContent());
                  ds.de("BRO").tryToSetContent(0);
               }
            } else {
               this.setError(d, lng("Declarant is suspended"));
            }
         } else {
            this.setError(d, lng("System error: Server exception in rule un.broker.asysad.client.rules.R_ChkDec"), e);
         }
      }
   }

   /**
    * Resolves a message key through IntlObj in the "un.asybrk" bundle.
    */
   private static String lng(String property) {
      return IntlObj.createMessage("un.asybrk", property);
   }
}
