package un.broker.inspact.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * Implementation class for the rule "R_ChkAuthorisedOffice"
 */
public class R_ChkAuthorisedOffice extends Rule implements C_InspAct {
    /**
     * The method apply is called if the rule is trigged.
     */
    public void apply(KernelEvent e) {
        /*
         * Retrieve document fields.
         */
        DataField d  = e.getDataField();
        D_InspAct doc = (D_InspAct) d.getDocument();

        DataSet result = null;


        // The office is checked only when creating a new act and only while the field is editable.
        // Other operations accept any office.
        if(doc.getOperationClassName().equals("New") && d.isEnabled()) {
          TransactionEvent te;
          DataSet src = new DataSet();
          // The reply lists the user's offices in USR_AUTHORIZED_CUOS, comma separated. No reply
          // means no check.
          te = doc.applyMiddleEvent(2578, src);
          result = (DataSet) te.getResult();
          if(result == null) return;
          String usrAuthorizedCuos = result.de("USR_AUTHORIZED_CUOS").getString("").trim();

          // An empty list imposes no restriction.
          if(usrAuthorizedCuos != null && !usrAuthorizedCuos.equals("")) {
            StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");
            while(st.hasMoreTokens()) {
              String usrAuthorizedCuo = st.nextToken().trim();

              // Tokens and the field value are trimmed and compared ignoring case, so "AB1, cd2"
              // accepts "CD2".
              if(usrAuthorizedCuo.equalsIgnoreCase(d.getString("").trim())) {
                return;
              }
            }

            // This is reached only when no listed office matched.
            setError(d, lng("Unauthorized customs office"));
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
