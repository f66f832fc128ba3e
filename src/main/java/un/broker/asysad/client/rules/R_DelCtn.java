/*
 * Deletes one container row, identified by an event source array holding an Integer item number
 * and a String container id. It scans all rows, keeps the RNK key of the last row whose item
 * number and id match, and deletes the row with that rank. The rank stays 0 when no row matches.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

public class R_DelCtn extends Rule {
    D_asysad doc;
    
    public R_DelCtn(D_asysad doc){
        this.doc = doc;
    }

    @Override
    public void apply(KernelEvent e) {
        Object [] lineRef = (Object [])e.getSource();
        Integer itmNbr = (Integer)lineRef[0];
        String ctnIdt = (String)lineRef[1];
        
        int rnk = 0;
        
        KNumberedSubDataSet ctn_sds = (KNumberedSubDataSet)doc.ds("CTN");
        for (int i = 0; i < ctn_sds.countDocuments(); i ++){
            DataSet ctn_sds_i = (ctn_sds.at(i+1)).ds("normal");
            int itmNbr_i = ctn_sds_i.ds("ITM").de("NBR").getInt(0);
            String ctnIdt_i = ctn_sds_i.de("IDT").getString("");
            String ctnTyp_i = ctn_sds_i.de("TYP").getString("");
            if ((itmNbr_i == itmNbr.intValue()) && (ctnIdt_i.equals(ctnIdt)) && (ctnTyp_i.equals(ctnTyp_i))){
                // Later matches overwrite earlier ones, so with duplicate rows the last matching
                // one is deleted.
                rnk = (ctn_sds.at(i+1)).ds("keys").de("RNK").getInt(0);
            }
        }
        ctn_sds.deleteDocument(rnk);
    }
}
