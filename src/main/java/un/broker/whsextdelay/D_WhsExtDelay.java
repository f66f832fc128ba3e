package un.broker.whsextdelay;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;

/**
 * Document D_WhsExtDelay: the extension (in days) of the warehouse delay of a
 * registered declaration, with the new expiry date.
 */
public class D_WhsExtDelay extends KDocument implements C_WhsExtDelay {

    public D_WhsExtDelay() {
        add("LNG");
        DataSet dec = seg("DEC");
        dec.add("YER");
        dec.add("CUO");
        dec.add("SER");
        dec.add("NBR");
        dec.add("MOD");
        dec.add("MDS");
        // REG and EXP are sub-segments of DEC; EXP holds both DAT and NDA.
        dec.seg("REG").add("DAT");
        dec.seg("EXP").add("DAT");
        dec.seg("EXP").add("NDA");
        // The delay segment: MAX and EXT, the extension being in days.
        DataSet dly = seg("DLY");
        dly.add("MAX");
        dly.add("EXT");
    }
}
