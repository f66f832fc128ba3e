/*
 * Checks one ITM line, setting its own error for each failure while the later checks still run.
 * The moved quantity MVT may not exceed the available QTY, and the delay DLY must be positive. DLY
 * also may not exceed the first value the verifier returns for the document's WDE date.
 */
package un.broker.whschgowner.client.rules;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.whschgowner.C_WhsChgOwner;
import un.broker.whschgowner.D_WhsChgOwner;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

public class R_DocumentVerify extends Rule implements C_WhsChgOwner {
    D_WhsChgOwner doc;

    public R_DocumentVerify( D_WhsChgOwner doc ) {
        this.doc = doc;
    }

    public void apply( KernelEvent e ) {
        BigDecimal qty = new BigDecimal(doc.ds("ITM").de("MVT").getString(""));
        BigDecimal availableQty = new BigDecimal(doc.ds("ITM").de("QTY").getString(""));
        // compareTo returns 1 only when MVT is strictly greater, so moving exactly the available
        // quantity passes.
        if ( qty.compareTo(availableQty) == 1 )
            setError(doc.ds("ITM").de("MVT"),
                    lng("Mouvement cannot exceed available quantities"), e);

        int time = Integer.parseInt(doc.ds("ITM").de("DLY").getString(""));
        if ( time <= 0 ) {
            setError(doc.ds("ITM").de("DLY"),
                    lng("Warehouse time delay must be more than 0"), e);
        }

        // Verification by procedure request
        ArefHTCompatible verifier3 = VerifierDelegator.getVerifier(doc);
        Iterator it3 = verifier3.find("UN_CPR_TAB", (Date) doc.de("WDE").getContent(), "CPR_DEL", "ACT_COD", "07");

        if ( it3.hasNext() ) {
            // Only the first value found is compared; for example a delay of 30 against 20.0 sets
            // the error, while 20 does not.
            if ( time > ((Double) it3.next()).doubleValue() ) {
                setError(doc.ds("ITM").de("DLY"), lng("Warehouse delay is greater than that "
                        + "authorised by the requested procedure"), e);
            }
        }
        if ( it3 != null )
            verifier3.closeIterator(it3);
    }

    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
