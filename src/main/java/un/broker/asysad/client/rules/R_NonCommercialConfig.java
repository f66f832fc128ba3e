/*
 * Gates the non-commercial declaration types while a new declaration is being created. On each
 * event it first disables operation event 4124 on the field's document. If the declaration type
 * matches one of three configured client properties, it re-enables 4124, with a special check for
 * form focus events. It then fills in the configured declarant code and the national invoice
 * currency. It sets an error on the type field when the declarant code differs from the configured
 * one.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_NonCommercialConfig extends Rule implements C_asysad{
    
    private transient D_asysad doc;
    private transient VD_asysad vd;
       
      

    public R_NonCommercialConfig(D_asysad doc,VD_asysad visDoc) {
        this.doc = doc;
        this.vd = visDoc;
    }

    /** Handles the events.*/
    public void apply(KernelEvent e) {

     // Only the New operation is handled; under any other operation the event passes through with
     // no change.
     if (doc.getOperationClassName().equals("New")) {
         DataField field = e.getDataField();
         if (field == null) {return;}
         D_asysad sad = (D_asysad) field.getDocument();
         // 4124 starts disabled on every event here and is switched back on below only for a
         // matching declaration type.
         sad.setEnabledOperationEvent(4124,false);


         DataField typSad = doc.ds("IDE").ds("TYP").de("SAD");

         // If any of these values is null, the comparisons below throw, and the empty catch then
         // skips the rest of the rule without a message.
         String baggage = Document.getClientProperty(".config.NonCommercial.BAGGAGE");
         String nonTrade = Document.getClientProperty(".config.NonCommercial.typSAD");
         String ncDec = Document.getClientProperty(".config.NonCommercial.DEC");
         String sD = Document.getClientProperty(".config.NonCommercial.SD");
         String natCUR = GlobalConfigUtilities.getProperty("Client.AW.CurrencyCode");

         try {
             if (baggage.equals(doc.ds("IDE").ds("TYP").de("SAD").getString(""). trim()) || nonTrade.equals(doc.ds("IDE").ds("TYP").de("SAD").getString("").trim()) || sD.equals(doc.ds("IDE").ds("TYP").de("SAD").getString("").trim())) {

                 // On a form focus event the enabled state follows the focused form: only a
                 // VF_asysad form gets 4124, and any other form keeps it disabled.
                 if ((Object) e instanceof GUIFormGainFocusEvent) {
                    GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) (Object) e;
                    sad = (D_asysad) ev.getSource();
                     
                     VisualForm vf = ev.getForm();
                     if (vf instanceof VF_asysad) {
                         sad.setEnabledOperationEvent(4124,true);
                     } else {
                         sad.setEnabledOperationEvent(4124,false);
                     }
                 }else{
                     sad.setEnabledOperationEvent(4124,true);
                 }

                // A declarant code the user has already entered is kept; only a null or
                // zero-length code is replaced with the configured one.
                if (isEmpty(doc.ds("DEC").de("COD").getContentString())) {
                    doc.ds("DEC").de("COD").tryToSetContent(ncDec.trim());
                    doc.ds("DEC").changeOriginalContent();
                }

                    // Unlike the declarant code, the invoice currency is overwritten every time,
                    // even if it is already filled.
                    doc.ds("VGS").ds("INV").ds("CUR").de("COD").tryToSetContent(natCUR.trim());
                    doc.ds("VGS").ds("INV").ds("CUR").de("COD").changeOriginalContent();


                 // A kept user code that differs from the configured one, for example a different
                 // declarant, raises an error on the declaration type field.
                 if (!ncDec.equals(doc.ds("DEC").de("COD").getContentString())) {
                  setError(typSad,lng("System error: You are not authorised to create this type of declaration. R_NonCommercialConfig"),e);
                 }
             }

         }catch(Exception ex){}
     }

    }
   
       /**
        * A string of spaces counts as not empty.
        */
       public boolean isEmpty(String s) {
        return ((s == null) || (s.length() == 0));
    }

        private static String lng(String s) {
        return IntlObj.createMessage("un.asybrk",s);
    }

}
