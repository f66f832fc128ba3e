/*
 * Stand-in for the Eurotrace extraction module (un.eurotrace.extractions,
 * another product): the document of a monthly statistics extraction: its
 * period (yyyyMM), the name of the extracted file and its content (zip).
 */
package un.eurotrace.extractions;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;

public class D_Eurotrace extends KDocument implements C_EuroTrace {

    public D_Eurotrace() {
        getKeys().seg("EXT").add("PRD");
        DataSet ext = seg("EXT");
        ext.add("PRD");
        ext.add("NAM");
        ext.add("FLE");
    }
}
