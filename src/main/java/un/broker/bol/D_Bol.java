/*
 * Describes a read-only bill of lading document as a tree of data segments and fields, all built
 * in the constructor from dotted path names. Four key names are declared first. Then each path is
 * walked segment by segment from the document itself, and its last part becomes a field. The
 * htI18n helper supplies models for reference-table columns.
 */
package un.broker.bol;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import un.kernel.core.HistorizedModelDelegator;

/**
 * Document D_Bol: a bill of lading of a manifest (read only): its voyage,
 * parties, goods, values, seals and onward transport.
 */
public class D_Bol extends KDocument implements C_Bol {

    public D_Bol() {
        // Of the four keys, CUO is also the first part of the path CUO.COD, while VOY, DAT and REF
        // are plain fields listed below.
        key("CUO");
        key("VOY");
        key("DAT");
        key("REF");
        // Each string is a path from the document: a name with no dot, such as LNG, becomes a
        // field of the document itself, while BOL.OPE.ONW.TRS.COD reaches field COD through
        // segments BOL, OPE, ONW and TRS.
        fields(this,
            "LNG",
            "CUO.COD",
            "CUO.DSC",
            "VOY",
            "DAT",
            "REF",
            "CNA",
            "GEN.REG.YEA",
            "GEN.REG.NBR",
            "GEN.ARR.DAT",
            "GEN.ARR.TIM",
            "GEN.CAR.COD",
            "GEN.CAR.NAM",
            "GEN.CAR.AD1",
            "GEN.TRP.MOT.COD",
            "GEN.TRP.MOT.DSC",
            "GEN.TRP.NAM",
            "GEN.TRP.NAT.COD",
            "GEN.TRP.NAT.DSC",
            "BOL.LIN",
            "BOL.SLI",
            "BOL.NAT",
            "BOL.PRV",
            "BOL.UCR",
            "BOL.CTN",
            "BOL.STA",
            "BOL.SUB",
            "BOL.GRO",
            "BOL.CBM",
            "BOL.TYP.COD",
            "BOL.TYP.DSC",
            "BOL.LOD.COD",
            "BOL.LOD.DSC",
            "BOL.UNL.COD",
            "BOL.UNL.DSC",
            "BOL.EXP.COD",
            "BOL.EXP.NAM",
            "BOL.EXP.AD1",
            "BOL.NOT.COD",
            "BOL.NOT.NAM",
            "BOL.NOT.AD1",
            "BOL.CON.COD",
            "BOL.CON.NAM",
            "BOL.CON.AD1",
            "BOL.PKG.COD",
            "BOL.PKG.DSC",
            "BOL.PKG.NBR",
            "BOL.MRK.M01",
            "BOL.DSC.G01",
            "BOL.OPE.PKA",
            "BOL.OPE.WGA",
            "BOL.OPE.LOC.COD",
            "BOL.OPE.LOC.DSC",
            "BOL.OPE.LOC.INF",
            "BOL.FRG.IND.COD",
            "BOL.FRG.VAL",
            "BOL.FRG.CUR",
            "BOL.CUS.VAL",
            "BOL.CUS.CUR",
            "BOL.TRP.VAL",
            "BOL.TRP.CUR",
            "BOL.INS.VAL",
            "BOL.INS.CUR",
            "BOL.SEA.NBR",
            "BOL.SEA.MK1",
            "BOL.SEA.COD",
            "BOL.SEA.DSC",
            "BOL.INF.IN1",
            "BOL.OPE.ONW.TRS.COD",
            "BOL.OPE.ONW.TRS.DSC",
            "BOL.OPE.ONW.TRS.REF",
            "BOL.OPE.ONW.TSH.LCO",
            "BOL.OPE.ONW.TSH.DSC",
            "BOL.OPE.ONW.TSH.DIS",
            "BOL.OPE.ONW.CAR.COD",
            "BOL.OPE.ONW.CAR.NAM");
    }

    /** The model of a column (by position) of a reference table, in the user's language. */
    public HistorizedModelDelegator htI18n(String table, int column) {
        // Builds a new delegator on every call from just the table name and column position;
        // nothing is kept in the document.
        return new HistorizedModelDelegator(table, column);
    }

    /** Adds the fields of dotted paths, with the segments they need. */
    private static void fields(DataSet root, String... paths) {
        for (String p : paths) {
            // The dot is escaped because split takes a regular expression, in which a bare dot
            // would match every character and leave no parts.
            String[] parts = p.split("\\.");
            DataSet d = root;
            // Walks every part except the last as nested segments, each asked of the one before;
            // for a one-part path the loop does not run and d stays the root.
            for (int i = 0; i < parts.length - 1; i++) d = d.seg(parts[i]);
            // The last part is the field name, added to the deepest segment reached.
            d.add(parts[parts.length - 1]);
        }
    }
}
