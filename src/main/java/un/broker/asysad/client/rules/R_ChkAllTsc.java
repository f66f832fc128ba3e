/*
 * Runs only when the SAD flow is 1, the property Client.useAsyvalDataBase is "yes", and the
 * operation is not one of a fixed set of processing steps. It groups the declaration's items by a
 * key built from NB1, NB2, NB5 and the origin country, and sends each distinct key once to the
 * server together with the export country code. For each key in the reply, it applies the result
 * to every item in that group. A mandatory or not-found result raises a verification error and
 * leaves DS3 editable. Any other result fills SEL and MRG, and fills and locks DS3 when a
 * description comes back.
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import so.i18n.IntlObj;
import so.kernel.Util;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Check Tariff Specification Code
 *
 */
public class R_ChkAllTsc extends Rule {
  /**
   * @param e KernelEvent
   */
  @SuppressWarnings({"unchecked","unused"})
  public void apply(KernelEvent e) {
    D_asysad doc = (D_asysad)e.getSource();
    if (doc == null)
      return;
    // The check is skipped for any flow other than 1.
    if ( sadUtil.getSADFlow(doc) != 1)
      return;

    String activateTsc = GlobalConfigUtilities.getProperty("Client.useAsyvalDataBase");
    // Accepts null, "yes", "no" or "false", ignoring case; only "yes" enables the check below.
    Util._assert(activateTsc == null ||
                 activateTsc.equalsIgnoreCase("yes") ||
                 activateTsc.equalsIgnoreCase("no") ||
                 activateTsc.equalsIgnoreCase("false"),
               "The value of the property Client.useAsyvalDataBase is incorrect "
                 );

    if ((activateTsc != null && activateTsc.equalsIgnoreCase("yes"))) {

      // These operation classes act on a declaration that is already lodged, so the check returns
      // without doing anything for them.
      if ("Release Order (selectivity)".equals(doc.getOperationClassName()) ||
          "Print Release Order".equals(doc.getOperationClassName()) ||
          "Clear".equals(doc.getOperationClassName()) ||
          "Clear declaration".equals(doc.getOperationClassName()) ||
          "Re-route to query".equals(doc.getOperationClassName()) ||
          "Manual Examiner Assignment".equals(doc.getOperationClassName()) ||
          "Cancel".equals(doc.getOperationClassName()) ||
          "Control Results".equals(doc.getOperationClassName())
          )
        return;

      // The destination is built from the first item and the export country code; it is where the
      // server-failure error below is reported.
      KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
      KNumberedSubDocument itm = itm_sds.at(1);
      MessageDestination md = getList(
                                        new MessageDestination[] {itm.ds("TAR").ds("HSC").de("NB5"),
                                        itm.ds("TAR").ds("HSC").de("NB2"),
                                        itm.ds("TAR").ds("HSC").de("NB1"),
                                        itm.ds("GDS").ds("ORG").de("CTY"),
                                        doc.ds("GEN").ds("CTY").ds("EPT").de("COD")});

      // the key is a string built as : NB1/NB2/NB5/countryOfOrigin
      //the array list contents the itm rnk whose satisted previous key
      HashMap tscMap = new HashMap();
      //the list will contant key build the concaténation of :  NB1/NB2/NB5/countryOfOrigin
      ArrayList tscToSendList = new ArrayList();
      //All the tsc are checked in one server call
      for (int i = 0; i < itm_sds.countDocuments(); i++) {
        itm = itm_sds.at(i + 1);
        //here we get  NB1,NB2,countryOfOrigin
        if (!"".equals(itm.ds("TAR").ds("HSC").de("NB1").getString(""))
            && !"".equals(itm.ds("TAR").ds("HSC").de("NB2").getString(""))
            && !"".equals(itm.ds("GDS").ds("ORG").de("CTY").getString(""))
                ) {
          // Example: NB1 "AAAA", NB2 "BB", an empty NB5 and origin "CC" give "AAAA/BB//CC". NB5
          // may be empty, but an item with an empty NB1, NB2 or origin is never sent.
          String key = itm.ds("TAR").ds("HSC").de("NB1").getString("") + "/" +
              itm.ds("TAR").ds("HSC").de("NB2").getString("") + "/" +
                                     itm.ds("TAR").ds("HSC").de("NB5").getString("") + "/" +
                                     itm.ds("GDS").ds("ORG").de("CTY").getString("");

          // An item that repeats a key only adds its rank to the existing list. Example: if items
          // 1 and 3 share a key, the map holds [1, 3] and tscToSendList holds the key once.
          if (tscMap.containsKey(key)) {
            ArrayList itmRnkList = (ArrayList)tscMap.get(key);
            // The rank is later passed to itm_sds.at, so it is used as the item's 1-based
            // position.
            itmRnkList.add(new Integer(itm.ds("keys").de("RNK").getInt(0)));
          }
          else {
            ArrayList itmRnkList = new ArrayList();
            itmRnkList.add(new Integer(itm.ds("keys").de("RNK").getInt(0)));
            tscMap.put(key, itmRnkList);
            tscToSendList.add(key);
          }
        }
      }

      DataSet source = new DataSet();
      source.add("TSC");
      source.add("EPT");
      source.de("TSC").tryToSetContent(tscToSendList);
      source.de("EPT").tryToSetContent(doc.ds("GEN").ds("CTY").ds("EPT").de("COD").getContent());
      // All distinct keys go to the server in a single middle event, together with the export
      // country code.
      TransactionEvent te = itm.getDocument().applyMiddleEvent(8681, source);
      // If the server raised an exception or returned no result, the else branch reports a system
      // error at md.
      if (te.getException() == null && te.getResult() != null) {
                DataSet res = te.getResult();
                // A reply without a TSC element ends the rule with no errors set and no fields
                // changed.
                if (res.de("TSC") == null)
                  return;

                // Each reply entry maps a sent key to an Object[] of five values: mandatory flag,
                // not-found flag, selectivity, margin and description.
                HashMap tscResult = (HashMap)res.de("TSC").getContent();
                Iterator i = tscResult.entrySet().iterator();
                while (i.hasNext()) {
                  Map.Entry me = (Map.Entry)i.next();
                  String key = (String)me.getKey();
                  Object[] values = (Object[])me.getValue();
                  boolean mandatory = ( (Boolean)values[0]).booleanValue();
                  boolean notFound = ( (Boolean)values[1]).booleanValue();
                  Object selectivity = values[2];
                  Object marge = values[3];
                  Object desc = values[4];

                  ArrayList itmRnkList = (ArrayList)tscMap.get(key);
                  for (int j = 0; j < itmRnkList.size(); j++) {
                    itm = itm_sds.at( ( (Integer)itmRnkList.get(j)).intValue());
                    // md is rebuilt for the current item, so the error is attached to that item's
                    // own fields.
                    md = getList(new MessageDestination[] {
                                 itm.ds("TAR").ds("HSC").de("NB5"),
                                 itm.ds("TAR").ds("HSC").de("NB2"), itm.ds("TAR").ds("HSC").de("NB1"),
                                 itm.ds("GDS").ds("ORG").de("CTY"),
                                 doc.ds("GEN").ds("CTY").ds("EPT").de("COD")});
                    // The mandatory flag is tested before the not-found flag; in both cases DS3
                    // stays editable so the user can enter the value.
                    if (mandatory) {
                      setError(md, lng("Tariff specification code, input required"),
                               md, KernelEventConstants.DATA_VERIFY);
                      itm.ds("GDS").de("DS3").setEnabled(true);
                    }
                    else if (notFound) {
                      setError(md, lng("Tariff specification code incorrect"), md, KernelEventConstants.DATA_VERIFY);
                      itm.ds("GDS").de("DS3").setEnabled(true);
                    }
                    else {
                      itm.ds("TAR").ds("HSC").ds("TSC").de("SEL").tryToSetContent(selectivity);
                      itm.ds("TAR").ds("HSC").ds("TSC").de("MRG").tryToSetContent(marge);
                      // A non-empty description is copied into DS3 and the field is locked;
                      // otherwise DS3 stays editable.
                      if (desc != null && !( (String)desc).equals("")) {
                        itm.ds("GDS").de("DS3").tryToSetContent(desc);
                        itm.ds("GDS").de("DS3").setEnabled(false);
                      }
                      else
                        itm.ds("GDS").de("DS3").setEnabled(true);
                    }
                  }
                }
              }
              else {
                setError(md, lng("System error: Server exception in rule R_ChkTsc"),
                         md, KernelEventConstants.DATA_VERIFY);
              }
    }
    else {
      return;
    }
  }

  /**
   * Resolves the message text through IntlObj in the un.asybrk bundle.
   */
  private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
