/*
 * Rule run when DLY/EXT changes: it adds that many days to the current expiration date
 * (DEC/EXP/DAT, dd/MM/yyyy) and writes the result, in the same format, to DEC/EXP/NDA.
 */
package un.broker.whsextdelay.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.whsextdelay.C_WhsExtDelay;
import un.broker.whsextdelay.D_WhsExtDelay;

public class R_ComputeNewExpDate extends Rule implements C_WhsExtDelay
{
    
    D_WhsExtDelay doc;
    
    public R_ComputeNewExpDate(D_WhsExtDelay doc)
    {
        this.doc = doc;
    }
    
    public void apply(KernelEvent e)
    {
        String newDelay_ = doc.ds("DLY").de("EXT").getString("0");

        // A 0 or empty extension does nothing, so a previously computed new date stays in place.
        if (!"0".equals(newDelay_) && !"".equals(newDelay_))
        {
            int newDelay = new Integer(newDelay_).intValue();
            
            // Widening to long before multiplying avoids int overflow: 30 days gives 2,592,000,000
            // ms, above Integer.MAX_VALUE.
            long nbOfMs = (long)newDelay * 24L * 3600L * 1000L;

            String expDate_ = doc.ds("DEC").ds("EXP").de("DAT").getString("");

            DateFormat formatter;
            formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date expDate = null;

            try
            {
            	// An empty or malformed date makes parse throw; the exception is dropped and
            	// expDate stays null.
            	expDate = formatter.parse(expDate_);
            }
            catch (Exception e1)
            {
            }

            // no valid expiration date loaded yet
            if (expDate == null)
            {
                return;
            }

            long expDateL = expDate.getTime();
            
            long newExpDateL = expDateL + nbOfMs;

            Date newExpDate = new Date(newExpDateL);
            
            doc.ds("DEC").ds("EXP").de("NDA").tryToSetContent(formatter.format(newExpDate));
        }
    }
}
