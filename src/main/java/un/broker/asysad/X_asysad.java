package un.broker.asysad;

import so.kernel.core.xml.Document2XMLSpec;

/**
 * The XML of a declaration: exported (1334, 1335) and imported (1324) with the
 * root element ASYCUDA and all the declaration's data but its files and the
 * entry areas (TEM) of the pages. An import brings none of what only the server
 * gives a declaration: its registration (and bar code), assessment, receipt and lane.
 */
public final class X_asysad {
    private X_asysad() { }

    /**
     * TEM and the files are not in this list, so they never appear in the XML.
     */
    private static final String[] PARTS = {"IDE", "CMP", "DEC", "GEN", "TPT", "FIN", "WHS", "TRS", "VGS", "PTY", "ITM", "SUPL", "CTN", "INT", "VEH", "LDL", "GTX"};

    private static Document2XMLSpec spec() {
        Document2XMLSpec s = new Document2XMLSpec("ASYCUDA");
        for (String p : PARTS) s.add(p);
        return s;
    }

    public static Document2XMLSpec getDocumentToXMLSpecImport() {
        // An import leaves out what only the server gives: registration, bar code, assessment,
        // receipt, and the PTY.COL, PTY.OAS and PTY.GRE parts.
        return spec().leave("IDE.REG").leave("IDE.BAR").leave("IDE.AST").leave("IDE.RCP").leave("PTY.COL").leave("PTY.OAS").leave("PTY.GRE");
    }
    /**
     * An export carries every listed part in full.
     */
    public static Document2XMLSpec getDocumentToXMLSpecExport() { return spec(); }
}
