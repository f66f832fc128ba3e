/*
 * Validates the containers declared on a document, but only when the TPT.CTF container flag is
 * set. One pass over the CTN rows does three things: it checks each container number with
 * AWUtil.checkCtnFull, matches each row to its item by item number, and fills three collections.
 * These are the set of item numbers used, the container rows grouped by the item's transport
 * reference, and the package count and weight summed per item. Errors found in that pass stop the
 * rule in one dialog. Otherwise the sums are compared with each item's own values, and for the "I"
 * flow every container is looked up on its transport document through checkContainer. Field
 * problems are flagged with setError, while collected messages are shown together in an error
 * dialog.
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Ctn;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.kernel.util.AWUtil;

public class R_CtnChkClient extends Rule {

    @Override
    public void apply(KernelEvent e) {
        D_asysad sad = (D_asysad) e.getSource();
        // Nothing is checked unless the container flag reads as true.
        if(!sad.ds("TPT").de("CTF").getBoolean()) return;
        
        KNumberedSubDataSet ctn_sds = (KNumberedSubDataSet) sad.ds("CTN");
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
        
                // Only non-empty item rows are counted, numbered from 1. This count bounds the
                // item numbers a container may point to, and it is later compared with the number
                // of distinct item numbers used by containers.
                int itmCount = 0;
                for (int j = 1; j <= itm_sds.countDocuments(); j++) {
                            if (itm_sds.getDocument(j).isEmpty()) {
                            } 
                            else
                                itmCount ++;
                }
        int itm_nbr = itmCount;

        
        DS_Ctn ctn_sds_i = null;
        DS_Itm itm = null;
        String msg = "", message = "";
        // bl_ctn maps an item's LNK.TPT reference to a list of {item number, container id,
        // container type} arrays. nbr_wgt maps an item number to its {package count, weight}
        // summed over its containers. monHashSet collects the distinct item numbers as text.
        HashMap bl_ctn = new HashMap();
        HashMap nbr_wgt = new HashMap();
        Set monHashSet = new HashSet();
        
        for (int i = 0; i < ctn_sds.countDocuments(); i++){
            ctn_sds_i = (DS_Ctn) ctn_sds.at((i+1));
            // The container id is checked together with the trimmed office code. Every result
            // other than OK yields exactly one message: the three known error kinds get specific
            // texts and anything else gets a generic one.
            AWUtil.CTN_RESULT checkCtnFull=AWUtil.checkCtnFull(ctn_sds_i.ds("normal").de("IDT").getContentString(),sad.ds("IDE").ds("CUO").de("COD").getString("").trim());
            message = "";
                 if(AWUtil.CTN_RESULT.ERROR_CHECK_DIGIT.equals(checkCtnFull)){
                    message = lng("Container number does not conform with ISO 6346 check digit");
                }else if(AWUtil.CTN_RESULT.ERROR_EMPTY.equals(checkCtnFull)){
                    message = lng("Container number cannot be empty");
                }else  if(AWUtil.CTN_RESULT.ERROR_WHITESPACE.equals(checkCtnFull)){
                    message = lng("Whitespaces are not allowed in container number");
                }else if(!AWUtil.CTN_RESULT.OK.equals(checkCtnFull)) {
                    message = lng("Invalid container number");
                }
            // This is recorded before the item range check, so rows pointing at removed items
            // still count toward the set size that is compared with itmCount.
            monHashSet.add(ctn_sds_i.ds("normal").ds("ITM").de("NBR").getContentString());
            int itn = ctn_sds_i.ds("normal").ds("ITM").de("NBR").getInt(0);
            
            if (!message.equalsIgnoreCase("")){
                msg = msg + lng("Error on container") +" "+ ctn_sds_i.ds("normal").de("IDT").getString("")+" (" + lng("item") + " " +itn+ ") : "+message+"\n"; 
            }

            // Only item numbers up to the filled item count are looked up. For example, with 3
            // filled items a container on item 5 adds an "Item does not exist anymore" line
            // instead.
            if (itn <= itm_nbr){
                itm = (DS_Itm) itm_sds.at(itn);

                // The container's package type must equal the item's package type code. A mismatch
                // is flagged on the item field but does not stop the rule.
                if (!ctn_sds_i.ds("normal").ds("PKG").de("TYP").getString("").equals(itm.ds("normal").ds("PCK").ds("TYP").de("COD").getString(""))){
                    setError(itm.ds("normal").ds("PCK").ds("TYP").de("COD"),lng("Packaging code in item and containers are different"),e);
                }

                String bl = itm.ds("LNK").de("TPT").getString("");
                String [] ss = {String.valueOf(itn),
                    ctn_sds_i.ds("normal").de("IDT").getString(""),
                    ctn_sds_i.ds("normal").de("TYP").getString("")};

                // Rows are grouped by transport reference so each reference is looked up once in
                // the "I" flow check. An empty reference still gets a group, but that group is
                // skipped there.
                if (bl_ctn.containsKey(bl)){
                    ArrayList ar2 = (ArrayList) bl_ctn.get(bl);
                    ar2.add(ss);
                }
                else{
                    ArrayList ar = new ArrayList();
                    ar.add(ss);
                    bl_ctn.put(itm.ds("LNK").de("TPT").getString(""), ar);
                }
            }
            else{
                msg = msg + lng("Error on container") +" "+ ctn_sds_i.ds("normal").de("IDT").getString("") + " (" + lng("item") + " " + itn + ") : "+ lng("Item does not exist anymore") + "\n";
            }
            // Package count and weight are summed per item number, with getDouble(0) giving the
            // fallback. For example, two containers on item 2 with {3, 100.0} and {2, 50.0} give
            // {5, 150.0}.
            Integer k = ctn_sds_i.ds("ITM").de("NBR").getInt();
            Double[] v = {ctn_sds_i.ds("normal").ds("PKG").de("NBR").getDouble(0),ctn_sds_i.ds("normal").ds("PKG").de("WGT").getDouble(0)};

            if (nbr_wgt.containsKey(k)){
                Double[] old = (Double[])nbr_wgt.get(k);
                Double[] new_ = {old[0]+v[0],old[1]+v[1]};
                // The stored pair is replaced by a new array rather than updated in place.
                nbr_wgt.remove(k);
                nbr_wgt.put(k, new_);
            }
            else{
                ArrayList ar = new ArrayList();
                ar.add(v);
                // The first container of an item stores its own pair as the starting sum.
                nbr_wgt.put(k, v);
            }
        }
        // When the flag is on and there are no container rows, the loop above does nothing, the
        // flag field itself is flagged and the rule stops.
        if("true".equals(sad.ds("TPT").de("CTF").getString("").trim())  && (ctn_sds.countDocuments() < 1)){
            setError(sad.ds("TPT").de("CTF"),lng("Please add Container"),e);
            return;
        }
        // This only warns and the rule continues. For example, 4 filled items with containers only
        // on items 1 and 2 gives a set size of 2, which is not 4.
        if(("true".equals(sad.ds("TPT").de("CTF").getString("").trim())) && (monHashSet.size() != itmCount)){
            
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Not all items are connected to a container. Please ignore if so intended."), "Warning", -1);
        }
        // Errors from the row loop stop the rule here. The totals and transport document checks
        // therefore only run when every container number is valid and every referenced item
        // exists.
        if (!msg.equalsIgnoreCase("")){
            msg = msg + "\n\n" + lng("Please correct the errors and retry");
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg, lng("Error"), 0);
            return;
        }
        //------------- Le poids des colis dans items égal au poids des colis dans les containers ------------//
        if("true".equals(sad.ds("TPT").de("CTF").getString("").trim()))
        {
        // Each item that has containers must state exactly the summed package count and gross
        // weight. The item's text is parsed with a "0" default and compared with exact double
        // equality.
        Iterator i1 = nbr_wgt.entrySet().iterator();
        while((i1.hasNext())){
            Map.Entry me1 = (Map.Entry)i1.next();
            Integer k = (Integer) me1.getKey();
            Double[] v = (Double[])me1.getValue();
            itm = (DS_Itm) itm_sds.at(k);
        
            if (Double.parseDouble(itm.ds("PCK").de("NBR").getString("0")) !=  v[0]){
                setError(itm.ds("PCK").de("NBR"),lng("Number of packages in the item")+" "+k+" "+lng("is different than number of packages in the container"),e);
            }
        
            if (Double.parseDouble(itm.ds("VIT").ds("WGT").de("GRS").getString("0")) !=  v[1]){
                setError(itm.ds("VIT").ds("WGT").de("GRS"),lng("Goods weight in the item")+" "+k+" "+lng("is different than goods weight in the container"),e);
            }
        }
        }
       
        // The transport document cross-check runs only when PTY.FLW is "I".
        if("true".equals(sad.ds("TPT").de("CTF").getString("").trim()) && "I".equals(sad.ds("PTY").de("FLW").getString("").trim()))
        {
            Iterator i = bl_ctn.entrySet().iterator();
            while((i.hasNext())){
                Map.Entry me = (Map.Entry)i.next();
                String bl_cod = (String)me.getKey();
                ArrayList values = (ArrayList)me.getValue();
                    
                DataField ide_man = sad.ds("IDE").de("MAN");
                DataField cuo_cod = sad.ds("IDE").ds("CUO").de("COD");

                    //----------- Vérifie que le manifest et l'office soient remplis -----------//
                if (!bl_cod.equals("")&&  !isEmpty(ide_man) && !isEmpty(cuo_cod)){
                        String man_ref = ide_man.getString("").trim();
                        // decodeManifest builds search criteria from the manifest reference and
                        // office. Without an IDE section the group is skipped; otherwise the
                        // transport reference is added as IDE.REF before the middle-tier call.
                        DataSet criteria = AWUtil.decodeManifest(man_ref,cuo_cod.getString(""));
                        if (criteria.ds("IDE")==null)continue;
                        criteria.ds("IDE").add("REF").tryToSetContent(bl_cod);

                        TransactionEvent te = sad.applyMiddleEvent(2042,criteria);
                        DataSet dest = te.getResult();
                        if (dest==null)continue;
                        DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
                        // A missing result, missing content or an item of type 3 skips this
                        // reference without adding any message.
                        if (item == null || item.getType() == 3){
                            continue;
                        }
                        else{
                            SubDataSet ctn_from_bl = (SubDataSet)item.getDataSet();
                            String [] tab = null;
                            for (int y=0 ; y<values.size();y++){
                                tab = (String[])values.get(y);
                                // Rows without a container id are not looked up.
                                if (tab[1] != null && !tab[1].equals("")){
                                    message = checkContainer(tab, ctn_from_bl,bl_cod);
                                    if (!message.equalsIgnoreCase("")){
                                            msg = msg + message;
                                    }
                                }
                            }
                        }
                }
            }
        }
        // Mismatches against transport documents are reported in a second dialog with its own
        // closing line.
        if (!msg.equalsIgnoreCase("")){
            msg = msg + "\n\n" + lng("Please correct the errors and retry...");
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg, lng("Error"), 0);
            return;
        }
    }
        
        
    /**
     * Looks for the declared container id among the transport document's entries, reading the
     * first CTN entry of each. It returns an empty string when the id matches with the same type,
     * a type message when the type differs, and a "does not exist on the BL" message when no entry
     * matches. The first matching entry decides.
     */
    public String checkContainer(String[] table, SubDataSet ctn_from_bl, String bl_ref){
    	// table is the {item number, container id, container type} array built in apply.
    	String itm_nbr = table[0];
        
        String dec_ctn = table[1];
        String ctn_typ = table[2];
        
        System.out.println("Container Type in Table: "+ctn_typ);	
	for (int i=0; i < ctn_from_bl.countAll(); i++){
            DataSet bol_ctn__ = (DataSet)ctn_from_bl.getAllAt(i);
            
            SubDataSet bol_ctn_ = (SubDataSet)bol_ctn__.ds("normal").ds("CTN");
            DataSet bol_ctn = (DataSet)bol_ctn_.getAllAt(0);
            String bol_ctn_content = bol_ctn.ds("normal").de("IDT").getContentString();
            
            if (dec_ctn.equals(bol_ctn_content)){
                String bol_ctn_type = bol_ctn.ds("normal").de("TYP").getContentString();
                System.out.println("Container Type in BOL: "+bol_ctn_type);
                if ((ctn_typ == null && bol_ctn_type == null) || ctn_typ.equals(bol_ctn_type))
                    return "";
                return lng("Container error") + " " + dec_ctn + " (" + lng("item") + " " + itm_nbr + ") : "+lng("Type of container incorrect") + " (" + ctn_typ + " != " + bol_ctn_type + ")\n";
            }
        }
        return lng("Error on container") + " " + dec_ctn + " (" + lng("item") + " " + itm_nbr + ") : "+lng("Container does not exist on the BL") + " " + bl_ref + "\n";
    }
    
    /**
     * A null field, null content or content equal to "" counts as empty. Any other content,
     * including whitespace, counts as filled.
     */
    public boolean isEmpty(DataField d){
        if (d == null || d.getContent() == null || "".equals(d.getContent()))
            return true;
        else
            return false;
    }
    
    //--------------- TOOLS ------------------//

    private static String lng(String property) {
        // Every user-facing text goes through IntlObj.createMessage under the "un.asybrk" name,
        // using the English text.
        return IntlObj.createMessage("un.asybrk", property);
    }
}
