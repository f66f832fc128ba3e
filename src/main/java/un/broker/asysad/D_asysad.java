/*
 * Builds the whole declaration document in its constructor: four keys plus instanceId, then a long
 * list of fields and numbered sub-sets declared by dotted path, then requested rows and rules.
 * Three static helpers do the path work for every sub-document class in the package. field walks
 * or creates the segments named before the last dot and adds the last part; date does the same and
 * sets the Date type; numbered places a KNumberedSubDataSet with a given row class. valuationRules
 * is shared with DS_Itm, so VGS and each item's VIT get the same cost-line rules. The other
 * methods read the flow, the valuation mode and the cleaning flag, and hand out reference-table
 * models.
 */
package un.broker.asysad;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import un.adtcommons.client.visual.DHMMapManager;
import un.kernel.core.HistorizedModelDelegator;
import un.kernel.core.KDocument;
import so.kernel.core.ht.DefaultHistorizeModel;

/**
 * Document D_asysad: the customs declaration (SAD) with its general segment
 * (boxes 1-54), its items (ITM), valuation note (VGS/VIT), assessment data
 * (AST, GTX), containers, loading list, vehicles, previous documents and the
 * scratch areas (TEM, TMP) of the entry pages.
 * Its keys are the declarant's reference: year, office, declarant, number.
 */
public class D_asysad extends KDocument implements C_asysad {

    /** The valuation working modes (VGS.WRK), by their number. */
    public final String[] vgs_wrk = {"0 - Global", "1 - Global, item invoice", "2 - Item by item"};

    /**
     * Kept only in memory and false for a new document; it is read and written only through
     * isMarkedToBeCleaned and setMarkedToBeCleaned.
     */
    private boolean markedToBeCleaned;

    /**
     * Order matters within the constructor: all fields and numbered sets are declared first,
     * because the row requests and rule wiring at the end look them up by name with ds and de.
     */
    public D_asysad() {
        key("YER");
        key("CUO");
        key("DEC");
        key("NBR");
        // instanceId is put into the key list directly and then declared as a field on the next
        // line, so it is both a key and a plain field of the document.
        getKeys().add("instanceId"); // the server's id of the stored declaration
        add("instanceId");
        add("ADM");
        field(this, "AST.AYR");
        field(this, "AST.CMP");
        // AST.ITX rows are DS_AstTax sub-documents; rows 1 to 14 are requested at the end of the
        // constructor.
        numbered(this, "AST.ITX", DS_AstTax.class);
        field(this, "AST.NAM");
        field(this, "AST.RYR");
        field(this, "AST.SIT");
        field(this, "AST.STD");
        field(this, "AST.STN");
        field(this, "AST.STS");
        field(this, "AST.TOT");
        field(this, "ATX");
        field(this, "BLK.VIN");
        field(this, "CMP.CON.COD");
        field(this, "CMP.CON.NAM");
        field(this, "CMP.EXP.COD");
        field(this, "CMP.EXP.NAM");
        field(this, "CMP.FIS.COD");
        field(this, "CMP.FIS.NAM");
        field(this, "CMP.NAM");
        numbered(this, "CTN", DS_Ctn.class);
        numbered(this, "CTNLINE", DS_CtnLine.class);
        field(this, "DEC.BRO");
        field(this, "DEC.COD");
        field(this, "DEC.FLG");
        field(this, "DEC.LIC");
        field(this, "DEC.NAM");
        field(this, "DEC.REF.NBR");
        field(this, "DEC.REF.YER");
        field(this, "DEC.REP");
        field(this, "EXA.CEX");
        field(this, "EXA.EXA");
        field(this, "EXA.SEC");
        field(this, "FIN.ACC");
        field(this, "FIN.AMT.DTY");
        field(this, "FIN.AMT.FEE");
        field(this, "FIN.AMT.MNL");
        field(this, "FIN.AMT.QTY");
        field(this, "FIN.AMT.TBP");
        field(this, "FIN.AMT.VAL");
        field(this, "FIN.BNK.BRA");
        field(this, "FIN.BNK.COD");
        field(this, "FIN.BNK.FRE");
        field(this, "FIN.BNK.NAM");
        field(this, "FIN.GTY.AMT");
        date(this, "FIN.GTY.DAT");
        field(this, "FIN.GTY.NAM");
        field(this, "FIN.MPN");
        field(this, "FIN.PIN.TMP");
        field(this, "FIN.TOP.COD");
        field(this, "FIN.TOP.NAM");
        field(this, "FIN.TRA.NA1");
        field(this, "FIN.TRA.NA2");
        field(this, "FLGGSEL");
        field(this, "FLGSELAFTASS");
        field(this, "GEN.CAP");
        field(this, "GEN.CTY.DES.COD");
        field(this, "GEN.CTY.DES.CRG");
        field(this, "GEN.CTY.DES.NAM");
        field(this, "GEN.CTY.EPT.COD");
        field(this, "GEN.CTY.EPT.CRG");
        field(this, "GEN.CTY.EPT.NAM");
        field(this, "GEN.CTY.FLD");
        field(this, "GEN.CTY.FLT");
        field(this, "GEN.CTY.ORG");
        field(this, "GEN.CTY.TRD");
        field(this, "GEN.FRE");
        field(this, "GEN.VDT");
        numbered(this, "GTX.GLT", DS_Gtx.class);
        date(this, "IDE.AST.DAT");
        field(this, "IDE.AST.NBR");
        field(this, "IDE.AST.SER");
        field(this, "IDE.BAR");
        field(this, "IDE.CUO.COD");
        field(this, "IDE.CUO.NAM");
        date(this, "IDE.DAT");
        field(this, "IDE.MAN");
        field(this, "IDE.PST.NBR");
        field(this, "IDE.PST.TMP.ACC");
        field(this, "IDE.PST.TMP.DTY");
        field(this, "IDE.PST.TMP.PRE");
        field(this, "IDE.PST.TMP.RCP");
        field(this, "IDE.PST.TMP.TY1");
        field(this, "IDE.PST.TMP.TY2");
        field(this, "IDE.RCP.CUO");
        date(this, "IDE.RCP.DAT");
        field(this, "IDE.RCP.NBR");
        field(this, "IDE.RCP.SER");
        field(this, "IDE.RCP.TYP");
        date(this, "IDE.REG.DAT");
        field(this, "IDE.REG.NBR");
        field(this, "IDE.REG.SER");
        field(this, "IDE.TYP.PRC");
        field(this, "IDE.TYP.SAD");
        field(this, "IDE.TYP.TRS");
        field(this, "IID");
        numbered(this, "INT", DS_Int.class);
        numbered(this, "ITM", DS_Itm.class);
        field(this, "LBL.AST");
        field(this, "LBL.CUO.BRD");
        field(this, "LBL.CUO.CLR");
        field(this, "LBL.DPA");
        field(this, "LBL.FLT.FL1");
        field(this, "LBL.FLT.FL2");
        field(this, "LBL.LOP");
        field(this, "LBL.VDT");
        field(this, "LCT");
        // The LDL set is kept in a variable because, besides holding DS_LoadingList rows, it
        // receives fields of its own on the next line; numbered returns the set for this purpose.
        KNumberedSubDataSet ldl = numbered(this, "LDL", DS_LoadingList.class);
        // the entry area of the loading-list page: the fields of a line
        for (String f : un.broker.asysad.client.rules.LoadingListManager.getFieldsToCopy()) field(ldl, f);
        numbered(this, "LIN", DS_Lin.class);
        field(this, "LNG");
        field(this, "LOGIN_NAME");
        field(this, "LST.RCP.AMT");
        field(this, "PTY.CDE");
        field(this, "PTY.CLN");
        field(this, "PTY.COL.DSC");
        field(this, "PTY.COL.IND");
        field(this, "PTY.FLW");
        field(this, "PTY.FRM.NBR");
        field(this, "PTY.FRM.TOT");
        field(this, "PTY.GRE");
        field(this, "PTY.NBR.ITM");
        field(this, "PTY.NBR.LDL");
        field(this, "PTY.NBR.PCK");
        field(this, "PTY.OAS");
        field(this, "PTY.PAG");
        field(this, "PTY.PLC");
        field(this, "PTY.TMZ");
        date(this, "PTY.WDE");
        numbered(this, "REL", DS_Rel.class);
        field(this, "RLS.CUO.COD");
        field(this, "RLS.CUO.NAM");
        date(this, "RLS.DAT");
        field(this, "RLS.REF"); // export release: exit reference, comments, time (R_ExportRelease)
        field(this, "RLS.INF");
        field(this, "RLS.TIM");
        field(this, "SAD.DEC");
        field(this, "SAD.NBR");
        field(this, "SAD.YEA");
        field(this, "SCAN.COD");
        field(this, "SCAN.NAM");
        field(this, "SCN.DOC.COD");
        field(this, "SCN.DOC.NAM");
        field(this, "SCN.ITM");
        field(this, "SCN.OWN");
        date(this, "SCN.SCN.DAT");
        field(this, "SCN.SCN.REF");
        field(this, "SCN.SCN.instanceId");
        date(this, "SCNITMTMP.DAT");
        field(this, "SCNITMTMP.DOC.COD");
        field(this, "SCNITMTMP.DOC.NAM");
        field(this, "SCNITMTMP.ITM");
        field(this, "SCNITMTMP.OWN");
        field(this, "SCNITMTMP.REF");
        field(this, "SCNITMTMP.instanceId");
        date(this, "SCNTMP.DAT");
        field(this, "SCNTMP.DOC.COD");
        field(this, "SCNTMP.DOC.NAM");
        field(this, "SCNTMP.OWN");
        field(this, "SCNTMP.REF");
        field(this, "SCNTMP.instanceId");
        field(this, "SCN_ITM");
        numbered(this, "SEC", DS_Sections.class);
        field(this, "SSAD.PAY.BNK");
        field(this, "SSAD.PAY.CHG");
        field(this, "SSAD.PAY.REF");
        field(this, "SSAD.PAY.TND");
        field(this, "SSAD.PAY.TYP");
        field(this, "SSAD.PTF");
        field(this, "STM.BRO");
        field(this, "STM.CUS");
        numbered(this, "SUPL", DS_Invoice.class);
        field(this, "SUP");
        field(this, "TAX_ERR_HELPER");
        field(this, "TEM.ARC");
        field(this, "TEM.ART");
        field(this, "TEM.ATD.AUT");
        field(this, "TEM.ATD.COD");
        date(this, "TEM.ATD.DAT");
        field(this, "TEM.ATD.IMG");
        field(this, "TEM.ATD.ITM");
        field(this, "TEM.ATD.NAM");
        field(this, "TEM.ATD.REF");
        field(this, "TEM.ATD.RNK");
        field(this, "TEM.ATD.RUL");
        field(this, "TEM.ATD.SCAN_EDOC");
        field(this, "TEM.COD");
        field(this, "TEM.CTC");
        field(this, "TEM.CTN.FUL");
        field(this, "TEM.CTN.GDS");
        field(this, "TEM.CTN.IDT");
        field(this, "TEM.CTN.IDT1");
        field(this, "TEM.CTN.IDT2");
        field(this, "TEM.CTN.ITN");
        field(this, "TEM.CTN.PKG.NBR");
        field(this, "TEM.CTN.PKG.TYP");
        field(this, "TEM.CTN.PKG.WGT");
        field(this, "TEM.CTN.TYP");
        field(this, "TEM.CTN.WTC");
        field(this, "TEM.CTY");
        date(this, "TEM.DAT");
        field(this, "TEM.DS3");
        field(this, "TEM.EXT");
        field(this, "TEM.HSC");
        field(this, "TEM.HSM");
        field(this, "TEM.MK1");
        field(this, "TEM.N1C");
        field(this, "TEM.N2C");
        field(this, "TEM.NB1");
        field(this, "TEM.NB2");
        field(this, "TEM.NB5");
        field(this, "TEM.NBR");
        field(this, "TEM.NBRI");
        field(this, "TEM.NBRR");
        field(this, "TEM.NET");
        field(this, "TEM.NETI");
        field(this, "TEM.NETR");
        field(this, "TEM.PRV");
        field(this, "TEM.QTY");
        field(this, "TEM.QTYI");
        field(this, "TEM.QTYR");
        field(this, "TEM.RNB");
        field(this, "TEM.SER");
        field(this, "TEM.SP1");
        field(this, "TEM.SP2");
        field(this, "TEM.TEM");
        field(this, "TEM.TYP");
        field(this, "TEM.VEH.BRD.COD");
        field(this, "TEM.VEH.BRD.NAM");
        field(this, "TEM.VEH.CHA");
        field(this, "TEM.VEH.COL");
        field(this, "TEM.VEH.CON");
        field(this, "TEM.VEH.DOR");
        field(this, "TEM.VEH.DRV.COD");
        field(this, "TEM.VEH.DRV.NAM");
        field(this, "TEM.VEH.ENG.CAP");
        field(this, "TEM.VEH.ENG.NBR");
        field(this, "TEM.VEH.FLG");
        field(this, "TEM.VEH.FUL.COD");
        field(this, "TEM.VEH.FUL.NAM");
        field(this, "TEM.VEH.ITM");
        field(this, "TEM.VEH.LIC");
        field(this, "TEM.VEH.MOD.COD");
        field(this, "TEM.VEH.MOD.NAM");
        field(this, "TEM.VEH.ODO");
        field(this, "TEM.VEH.SEA");
        field(this, "TEM.VEH.TMP");
        field(this, "TEM.VEH.TYR");
        field(this, "TEM.VEH.VIN");
        field(this, "TEM.VEH.WGT");
        field(this, "TEM.VEH.YER");
        field(this, "TEM.VLC");
        field(this, "TEM.VLU");
        // TMP.GTX.GLT reuses DS_Gtx, so this scratch copy of the global tax lines has the same row
        // layout as GTX.GLT.
        numbered(this, "TMP.GTX.GLT", DS_Gtx.class);
        field(this, "TOT");
        field(this, "TPT.CTF");
        field(this, "TPT.CUO.COD");
        field(this, "TPT.CUO.NAM");
        field(this, "TPT.LOC");
        field(this, "TPT.LOP.COD");
        field(this, "TPT.LOP.CTY");
        field(this, "TPT.LOP.NAM");
        field(this, "TPT.MOT.BRD.COD");
        field(this, "TPT.MOT.BRD.CTY");
        field(this, "TPT.MOT.BRD.NAM");
        field(this, "TPT.MOT.DPA.CTY");
        field(this, "TPT.MOT.DPA.NAM");
        field(this, "TPT.MOT.INL");
        field(this, "TPT.TOD.COD");
        field(this, "TPT.TOD.PLC");
        field(this, "TPT.TOD.SIT");
        field(this, "TRS.COF");
        field(this, "TRS.CTL");
        field(this, "TRS.DES.CTY");
        field(this, "TRS.DES.CUO");
        field(this, "TRS.DES.NAM");
        field(this, "TRS.LIM");
        field(this, "TRS.RSP.COD");
        field(this, "TRS.RSP.NAM");
        field(this, "TRS.RSP.REP");
        date(this, "TRS.SGT.DAT");
        field(this, "TRS.SGT.PLC");
        field(this, "TRS.SLS.IDE");
        field(this, "TRS.SLS.NBR");
        numbered(this, "VEH", DS_Veh.class);
        field(this, "VGS.CIF");
        field(this, "VGS.CST");
        field(this, "VGS.DCU");
        field(this, "VGS.DED.AMT.FCX");
        field(this, "VGS.DED.AMT.NMU");
        field(this, "VGS.DED.CUR.COD");
        field(this, "VGS.DED.CUR.RAT");
        field(this, "VGS.EFR.AMT.FCX");
        field(this, "VGS.EFR.AMT.NMU");
        field(this, "VGS.EFR.CUR.COD");
        field(this, "VGS.EFR.CUR.RAT");
        field(this, "VGS.IFR.AMT.FCX");
        field(this, "VGS.IFR.AMT.NMU");
        field(this, "VGS.IFR.CUR.COD");
        field(this, "VGS.IFR.CUR.RAT");
        field(this, "VGS.INS.AMT.FCX");
        field(this, "VGS.INS.AMT.NMU");
        field(this, "VGS.INS.CUR.COD");
        field(this, "VGS.INS.CUR.RAT");
        field(this, "VGS.INV.AMT.FCX");
        field(this, "VGS.INV.AMT.NMU");
        field(this, "VGS.INV.CUR.COD");
        field(this, "VGS.INV.CUR.RAT");
        field(this, "VGS.OTC.AMT.FCX");
        field(this, "VGS.OTC.AMT.NMU");
        field(this, "VGS.OTC.CUR.COD");
        field(this, "VGS.OTC.CUR.RAT");
        // VGS.TOT.GRS and VGS.TOT.NMU on the next lines take the WGT and NMU formats in the same
        // way.
        field(this, "VGS.TOT.FCX").setFormat("OthCurVal"); // the totals of amounts, shown on no page, read in their amounts' decimals
        field(this, "VGS.TOT.GRS").setFormat("WGT");
        field(this, "VGS.TOT.NMU").setFormat("NMU");
        field(this, "VGS.WGT.GRS");
        field(this, "VGS.WRK");
        field(this, "VID");
        field(this, "WHS.COD");
        field(this, "WHS.TIM");
        field(this, "XML");
        ((KNumberedSubDataSet) ds("ITM")).at(1);
        // GTX.GLT was declared by numbered with DS_Gtx rows, so each requested row has the DS_Gtx
        // layout.
        for (int i = 1; i <= 5; i++) ((KNumberedSubDataSet) ds("GTX").ds("GLT")).at(i);
        for (int i = 1; i <= 14; i++) ((KNumberedSubDataSet) ds("AST").ds("ITX")).at(i);
        ((KNumberedSubDataSet) ds("CTNLINE")).at(1);
        ((KNumberedSubDataSet) ds("SUPL")).at(1);
        // This is the same call DS_Itm makes for its VIT segment. It must follow the VGS
        // declarations above, since valuationRules finds each cost line's fields by name.
        valuationRules(ds("VGS"));
        // This comes after valuationRules, so the general currency code carries both the
        // table-lookup rule passed 19 and this rule passed 17.
        ds("VGS").ds("INV").ds("CUR").de("COD").addRule(new un.broker.asysad.client.rules.R_Val_Amt_DV(this), 17); // the items taking the general currency follow it (R_VAL_RedoFcx)
        ds("PTY").de("WDE").setContentSilently(new java.util.Date()); // the working date
    }

    /** The valuation rules of the cost lines of VGS or of an item's VIT; a currency code (UN_CUR_TAB) fills its rate. */
    static void valuationRules(DataSet val) {
        // This runs for each of the six cost lines INV, EFR, IFR, INS, OTC and DED. Each must
        // already have the AMT.FCX, CUR.RAT and CUR.COD fields, or the ds and de lookups find
        // nothing to attach to.
        for (String line : new String[] {"INV", "EFR", "IFR", "INS", "OTC", "DED"}) {
            // The same shared R_VAL_Amt instance goes on both the foreign-currency amount and the
            // rate, each passed 17.
            val.ds(line).ds("AMT").de("FCX").addRule(R_VAL_Amt.sharedInstance(), 17);
            val.ds(line).ds("CUR").de("RAT").addRule(R_VAL_Amt.sharedInstance(), 17);
            // Arguments as passed: null, the table UN_CUR_TAB, index 0, the key column CUR_COD,
            // this line's CUR.RAT as the target field, and the source column CUR_RAT. The rule is
            // attached with 19.
            val.ds(line).ds("CUR").de("COD").addRule(un.kernel.core.rules.KR_HTConnectorFactory.getHTConnectorRule(null, "UN_CUR_TAB", 0, "CUR_COD",
                val.ds(line).ds("CUR").de("RAT"), "CUR_RAT"), 19);
        }
    }

    /** Adds (or answers) the field at a dotted path, with the segments before it. */
    static DataField field(DataSet root, String path) {
        // The dot is escaped because split takes a regular expression, in which a bare dot matches
        // any character. Example: VIT.INV.AMT.FCX splits into VIT, INV, AMT and FCX; the loop
        // walks or creates the segments VIT, INV and AMT from root, then FCX is added to AMT.
        String[] p = path.split("\\.");
        DataSet s = root;
        // For a name without a dot, split gives one element, so this loop does not run and the
        // field is added straight to root.
        for (int i = 0; i < p.length - 1; i++) s = s.seg(p[i]);
        // Whatever add answers is returned, so callers can chain setFormat or setType on it, as
        // DS_AstTax and date do.
        return s.add(p[p.length - 1]);
    }

    /** Adds a date field at a dotted path. */
    static DataField date(DataSet root, String path) {
        return field(root, path).setType(java.util.Date.class);
    }

    /** Adds the numbered sub-documents at a dotted path. */
    static KNumberedSubDataSet numbered(DataSet root, String path, Class<? extends DataSet> element) {
        // This is the same walk as in field: every part but the last names a segment. That lets
        // numbered sets sit under segments, as GTX.GLT does here and TAX.LIN does in DS_Itm.
        String[] p = path.split("\\.");
        DataSet s = root;
        for (int i = 0; i < p.length - 1; i++) s = s.seg(p[i]);
        // The last part names the set, and element is the class of its rows; for GTX.GLT the set
        // is GLT with DS_Gtx rows, under segment GTX.
        KNumberedSubDataSet n = new KNumberedSubDataSet(p[p.length - 1], element);
        // The set is attached with addData and then returned, so callers can add fields to the set
        // itself, as the LDL declaration does.
        s.addData(n);
        return n;
    }

    /** The declaration's flow is export (PTY.FLW "E" or the SAD type's flow). */
    public boolean isExport() { return sadUtil.getSADFlow(this) == 0; }

    /**
     * A flow of 1 means import and 0 means export; any other value makes both isImport and
     * isExport answer false.
     */
    public boolean isImport() { return sadUtil.getSADFlow(this) == 1; }

    /** The valuation working mode (VGS.WRK) is the given one. */
    public boolean isVal_Wrk(int mode) {
        // Example: with VGS.WRK holding 2, isVal_Wrk(2) is true, matching the "2 - Item by item"
        // entry of vgs_wrk, and isVal_Wrk(0) is false.
        return ds("VGS").de("WRK").getInt(0) == mode;
    }

    public boolean isMarkedToBeCleaned() { return markedToBeCleaned; }
    public void setMarkedToBeCleaned(boolean b) { markedToBeCleaned = b; }

    /** The historized model of a reference table, columns in the user's language. */
    public HistorizedModelDelegator htModel(String table, int index) {
        // Both model methods pass this document and their arguments to DHMMapManager; the document
        // itself keeps no model.
        return DHMMapManager.getModel(this, table, index);
    }

    /**
     * Same delegation as htModel, but answering the manager's DefaultHistorizeModel from htI18n.
     */
    public DefaultHistorizeModel htI18n(String table, int index) {
        return DHMMapManager.htI18n(this, table, index);
    }
}
