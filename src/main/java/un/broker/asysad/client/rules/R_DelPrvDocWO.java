/*
 * Deletes one previous-document row from the INT section. The row must match an eight-value event
 * source: office, year, registration series and number, previous item, HS code, national precision
 * and origin. Each row's values are read with ""/0 defaults and compared with all eight. The RNK
 * key of the last matching row is deleted, or 0 when none matched.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

public class R_DelPrvDocWO extends Rule {
    D_asysad doc;
    
    public R_DelPrvDocWO(D_asysad doc){
        this.doc = doc;
    }

    @Override
    public void apply(KernelEvent e) {
        // Source layout: 0 office, 1 year, 2 series, 3 number, 4 previous item, 5 HS code, 6
        // national precision, 7 origin. The Integers are unboxed in the comparison, so they must
        // be non-null.
        Object [] lineRef = (Object [])e.getSource();
        String cuo = (String)lineRef[0];
        Integer year = (Integer)lineRef[1];
        String regSer = (String)lineRef[2];
        Integer regNbr = (Integer)lineRef[3];
        String hsCod = (String)lineRef[5];
        String natPrec = (String)lineRef[6];
        Integer prvItm = (Integer)lineRef[4];
        String origin = (String)lineRef[7];
        
        int rnk = 0;
        
        KNumberedSubDataSet prvDocWO_sds = (KNumberedSubDataSet)doc.ds("INT");
        for (int i = 0; i < prvDocWO_sds.countDocuments(); i ++){
            DataSet prvDoc = (prvDocWO_sds.at(i+1)).ds("normal");
            String cuoT = prvDoc.ds("IDE").ds("CUO").de("COD").getString("");
            // The year is compared against REG.DAT read as an int.
            int yearT = prvDoc.ds("IDE").ds("REG").de("DAT").getInt(0);
            String regSerT = prvDoc.ds("IDE").ds("REG").de("SER").getString("");
            int regNbrT = prvDoc.ds("IDE").ds("REG").de("NBR").getInt(0);
            String hsCodeT = prvDoc.ds("TAR").ds("HSC").de("NB1").getString("");
            String natPrecT = prvDoc.ds("TAR").ds("HSC").de("NB2").getString("");
            int prvItmT = prvDoc.ds("TAR").ds("HSC").de("ART").getInt(0);
            String originT = prvDoc.ds("GDS").ds("ORG").de("CTY").getString("");

            int arcT = prvDoc.de("ARC").getInt(0);	

            // All eight values must match. Row fields that are absent read as "" or 0 and only
            // match equal event values.
            if ((cuoT.equals(cuo)) && (year.intValue() == yearT) && (regSer.equals(regSerT)) && (regNbr.intValue() == regNbrT) && (hsCod.equals(hsCodeT)) && (natPrec.equals(natPrecT))&& (prvItm.intValue() == prvItmT) && (origin.equals(originT))){
                rnk = (prvDocWO_sds.at(i+1)).ds("keys").de("RNK").getInt(0);
            }
        }
        prvDocWO_sds.deleteDocument(rnk);
    }
}
