package un.broker.asysad;

import so.kernel.core.xml.Document2XMLSpec;

/**
 * The XML of the transit declaration (T1) made from an export declaration:
 * its identification, parties, transport, transit and items.
 */
public final class X_toT1 {
    private X_toT1() { }

    public static Document2XMLSpec getDocumentToXMLSpec() {
        Document2XMLSpec s = new Document2XMLSpec("T1");
        // Of FIN only the guarantee is carried. Valuation, taxes and the other parts stay out of
        // the T1.
        for (String p : new String[] {"IDE", "CMP", "DEC", "GEN", "TPT", "TRS", "FIN.GTY", "ITM", "CTN", "LDL"}) s.add(p);
        return s;
    }
}
