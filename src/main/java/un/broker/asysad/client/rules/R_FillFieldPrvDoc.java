/*
 * Scales totals held in the document's TEM segment (net mass NETI, package count NBRI and value
 * VLU, all for quantity QTYI) down to the quantity QTY, and writes the shares to NET, NBR and VLC.
 * The document is supplied at construction and is the only state apply uses.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

public class R_FillFieldPrvDoc extends Rule implements C_asysad {

   private transient D_asysad doc = null;
   
   public R_FillFieldPrvDoc(D_asysad doc) {
   
   	this.doc = doc;
   
   }
   

    public void apply(KernelEvent e) {
        String tempQty = doc.ds("TEM").de("QTY").getString("0").trim();
        String tempQtyI = doc.ds("TEM").de("QTYI").getString("0").trim();
        String tempNetI = doc.ds("TEM").de("NETI").getString("0").trim();
        String tempNbrI = doc.ds("TEM").de("NBRI").getString("0").trim();
        String tempArc = doc.ds("TEM").de("ARC").getString("0").trim();
        
		// A blank value in any of the five fields leaves the item unchanged.
		if("".equals(tempQty) || "".equals(tempQtyI) || "".equals(tempNetI)
				|| "".equals(tempNbrI) || "".equals(tempArc)) {
			return;
		}

        double qty = Double.parseDouble(tempQty);
        double qtyI = Double.parseDouble(tempQtyI);
        double netI = Double.parseDouble(tempNetI);
        double nbrI = Double.parseDouble(tempNbrI);
        int arc = Integer.parseInt(tempArc);
        
        int portionNbr = 0;
        double portionNet = 0;
        
        if (qty == qtyI) {
            portionNbr = (int) nbrI;
        }
        // The package share is rounded to two places and then truncated by the int cast; for
        // example nbrI 10, qtyI 4 and qty 1 give 2.5, then 2. A zero qtyI gives an infinite or NaN
        // ratio, which BigDecimal rejects with NumberFormatException, so the catch keeps the
        // earlier value: nbrI when qty equals qtyI, otherwise 0.
        try {
            portionNbr = (int) roundMe(nbrI / qtyI * qty, 2);
        } catch (Exception ex) {
        }
        try {
            portionNet = roundMe( netI / qtyI * qty, 3);
        } catch (Exception ex) {
        }
        
        // When ARC is 1, a share that came out as zero is raised to one package.
        if (arc == 1) {
            if (portionNbr == 0) {
                portionNbr = 1;
            }
        }
        
        // Unlike the other shares, the value share is not rounded; for example VLU 100, qtyI 3 and
        // qty 1 give 33.33…, and a zero qtyI makes it infinite or NaN.
        Double totCustomsValue = doc.ds("TEM").de("VLU").getDouble(0.0);
        
        // calculate Ref Cif value
        Double refCifValue = totCustomsValue / qtyI * qty;
        
        doc.ds("TEM").de("NET").tryToSetContent(portionNet);
        doc.ds("TEM").de("NBR").tryToSetContent(portionNbr);
        doc.ds("TEM").de("VLC").tryToSetContent(refCifValue);
        doc.ds("TEM").de("VLC").changeOriginalContent();
        doc.ds("TEM").de("NET").changeOriginalContent();
        doc.ds("TEM").de("NBR").changeOriginalContent();
        doc.ds("TEM").de("VLU").setEnabled(false);
    }
    
    
    /**
     *
     * @param value value number to round
     * @param places number of decimal digits
     * @return rounded value
     */
    public static double roundMe(double value,  int places) {

        // new BigDecimal(double) keeps the exact binary value, so HALF_UP acts on that value:
        // 2.675 rounded to two places gives 2.67, because the stored double is just below 2.675.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
        value = bd.doubleValue();
    	return value;
    }
        
	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk",property);
	}
}
