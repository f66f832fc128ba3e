/*
 * Builds one declaration item. The constructor declares each item field by dotted path through
 * D_asysad's helpers and adds the numbered sets ATD.DOC, TAR.SUP and TAX.LIN. It then requests
 * their first rows, gives the VIT cost lines the same valuation rules as the general VGS segment,
 * and attaches shared rule instances to the invoice amounts, the gross weight and the tariff
 * price. Static and instance helpers report the number of items per page from the global
 * configuration, the item's number, and a per-item config-check flag.
 */
package un.broker.asysad;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Sub-document DS_Itm: an item of the declaration (boxes 31-47, its valuation
 * VIT, taxes TAX.LIN, attached documents ATD.DOC, supplementary units TAR.SUP).
 */
public class DS_Itm extends KNumberedSubDocument {

    /**
     * Per-item flag, false for a new item, read and written only through areConfigFieldsChecked
     * and setAreConfigFieldsChecked.
     */
    private boolean configFieldsChecked;

    public DS_Itm() {
        D_asysad.field(this, "ACC.AMT");
        D_asysad.field(this, "ACC.BAL");
        D_asysad.numbered(this, "ATD.DOC", DS_Att.class);
        D_asysad.field(this, "BLK.SRP");
        D_asysad.field(this, "BLK.VIN");
        D_asysad.field(this, "CTN");
        D_asysad.field(this, "FLP1");
        D_asysad.field(this, "GDS.CTN.CT1");
        D_asysad.field(this, "GDS.CTN.CT2");
        D_asysad.field(this, "GDS.CTN.CT3");
        D_asysad.field(this, "GDS.CTN.CT4");
        D_asysad.field(this, "GDS.DS3");
        D_asysad.field(this, "GDS.DSC");
        D_asysad.field(this, "GDS.ORG.CRG");
        D_asysad.field(this, "GDS.ORG.CTY");
        D_asysad.field(this, "ITM");
        D_asysad.field(this, "LBL.ADJ");
        D_asysad.field(this, "LBL.PRI");
        D_asysad.field(this, "LBL.VMC");
        D_asysad.field(this, "LBL.VTM");
        D_asysad.field(this, "LIC.AMT.QTY");
        D_asysad.field(this, "LIC.AMT.VAL");
        D_asysad.field(this, "LIC.COD");
        D_asysad.field(this, "LNK.PRV.DOC");
        D_asysad.field(this, "LNK.PRV.WHS");
        D_asysad.field(this, "LNK.SLN");
        D_asysad.field(this, "LNK.TPT");
        D_asysad.field(this, "NBR");
        D_asysad.field(this, "PCK.MRK.MK1");
        D_asysad.field(this, "PCK.MRK.MK2");
        D_asysad.field(this, "PCK.NBR");
        D_asysad.field(this, "PCK.TYP.COD");
        D_asysad.field(this, "PCK.TYP.NAM");
        D_asysad.field(this, "PCK.TYP.PRC");
        D_asysad.field(this, "PCK.TYP.SAD");
        D_asysad.field(this, "PCK.TYP.TRS");
        D_asysad.field(this, "RNK");
        D_asysad.field(this, "TAR.AIC");
        D_asysad.field(this, "TAR.ATT");
        D_asysad.field(this, "TAR.HSC.NB1");
        D_asysad.field(this, "TAR.HSC.NB2");
        D_asysad.field(this, "TAR.HSC.NB3");
        D_asysad.field(this, "TAR.HSC.NB4");
        D_asysad.field(this, "TAR.HSC.NB5");
        D_asysad.field(this, "TAR.HSC.TSC.MRG");
        D_asysad.field(this, "TAR.HSC.TSC.SEL");
        D_asysad.field(this, "TAR.PRC.EXT");
        D_asysad.field(this, "TAR.PRC.NAT");
        D_asysad.field(this, "TAR.PRF");
        D_asysad.field(this, "TAR.PRI");
        D_asysad.field(this, "TAR.QTA.COD");
        D_asysad.field(this, "TAR.QUO");
        D_asysad.numbered(this, "TAR.SUP", DS_Sup.class);
        D_asysad.field(this, "TAR.VDT");
        D_asysad.field(this, "TAR.VTM");
        D_asysad.field(this, "TAX.AMT");
        D_asysad.numbered(this, "TAX.LIN", DS_Tax.class);
        D_asysad.field(this, "TAX.MOP");
        D_asysad.field(this, "TMP.ASK");
        D_asysad.field(this, "TPT.TOD.COD");
        D_asysad.field(this, "TPT.TOD.PLC");
        D_asysad.field(this, "TXT.FRE");
        D_asysad.field(this, "TXT.RSV");
        D_asysad.field(this, "VAL");
        D_asysad.field(this, "VIT.ADJ");
        D_asysad.field(this, "VIT.CIF");
        D_asysad.field(this, "VIT.CST");
        D_asysad.field(this, "VIT.DCU");
        D_asysad.field(this, "VIT.DED.AMT.FCX");
        D_asysad.field(this, "VIT.DED.AMT.NMU");
        D_asysad.field(this, "VIT.DED.CUR.COD");
        D_asysad.field(this, "VIT.DED.CUR.RAT");
        D_asysad.field(this, "VIT.EFR.AMT.FCX");
        D_asysad.field(this, "VIT.EFR.AMT.NMU");
        D_asysad.field(this, "VIT.EFR.CUR.COD");
        D_asysad.field(this, "VIT.EFR.CUR.RAT");
        D_asysad.field(this, "VIT.IFR.AMT.FCX");
        D_asysad.field(this, "VIT.IFR.AMT.NMU");
        D_asysad.field(this, "VIT.IFR.CUR.COD");
        D_asysad.field(this, "VIT.IFR.CUR.RAT");
        D_asysad.field(this, "VIT.INS.AMT.FCX");
        D_asysad.field(this, "VIT.INS.AMT.NMU");
        D_asysad.field(this, "VIT.INS.CUR.COD");
        D_asysad.field(this, "VIT.INS.CUR.RAT");
        D_asysad.field(this, "VIT.INV.AMT.FCX");
        D_asysad.field(this, "VIT.INV.AMT.NMU");
        D_asysad.field(this, "VIT.INV.CUR.COD");
        D_asysad.field(this, "VIT.INV.CUR.RAT");
        D_asysad.field(this, "VIT.MKT.AMT");
        D_asysad.field(this, "VIT.MKT.BSE.AMT");
        D_asysad.field(this, "VIT.MKT.BSE.DSC");
        D_asysad.field(this, "VIT.MKT.CUR");
        D_asysad.field(this, "VIT.MKT.RAT");
        D_asysad.field(this, "VIT.OTC.AMT.FCX");
        D_asysad.field(this, "VIT.OTC.AMT.NMU");
        D_asysad.field(this, "VIT.OTC.CUR.COD");
        D_asysad.field(this, "VIT.OTC.CUR.RAT");
        D_asysad.field(this, "VIT.STV");
        D_asysad.field(this, "VIT.WGT.GRS");
        D_asysad.field(this, "VIT.WGT.NET");
        D_asysad.field(this, "VIT.WGT.REM");
        D_asysad.field(this, "keys.RNK");
        // Requests rows 1 to 3 of the TAR.SUP set created above; the cast is needed to reach at,
        // which belongs to KNumberedSubDataSet.
        for (int i = 1; i <= 3; i++) ((KNumberedSubDataSet) ds("TAR").ds("SUP")).at(i);
        // Same for the tax lines: rows 1 to 8 of TAX.LIN.
        for (int i = 1; i <= 8; i++) ((KNumberedSubDataSet) ds("TAX").ds("LIN")).at(i);
        // This must come after the VIT fields are declared, because valuationRules looks up each
        // cost line's AMT.FCX, CUR.RAT and CUR.COD by name.
        D_asysad.valuationRules(ds("VIT"));
        // Shortcut to the VIT.INV.AMT segment; its NMU and FCX fields get the rules below.
        so.kernel.core.DataSet amt = ds("VIT").ds("INV").ds("AMT");
        amt.de("NMU").addRule(R_VAL_ComputeTotal.sharedInstance(), 17);
        amt.de("FCX").addRule(R_VAL_ComputeTotal.sharedInstance(), 17);
        // FCX carries two rules, R_VAL_ComputeTotal and then R_VAL_RedoFcx, and both are passed
        // 17.
        amt.de("FCX").addRule(R_VAL_RedoFcx.sharedInstance(), 17);
        ds("VIT").ds("WGT").de("GRS").addRule(R_VAL_ComputeTotal.sharedInstance(), 17);
        // The tariff price TAR.PRI gets its own shared rule, passed 16 instead of the 17 used for
        // the valuation rules above.
        ds("TAR").de("PRI").addRule(R_CopyItemPrice.sharedInstance(), 16);
    }

    /** Items on a continuation page: 3 when .AW.DecStd.3ItemsPerPage is Y, else 1. */
    public static int getNbrOfItemsInPage() {
        // If getProperty answers null, String.valueOf turns it into the text null, which gives 1.
        // Because of trim and the case-insensitive compare, a value of " y " also gives 3.
        return "Y".equalsIgnoreCase(String.valueOf(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")).trim()) ? 3 : 1;
    }

    /** The item's number (its rank in ITM). */
    public int getRankOfDocument() { return getNumber(); }

    public boolean areConfigFieldsChecked() { return configFieldsChecked; }
    public void setAreConfigFieldsChecked(boolean b) { configFieldsChecked = b; }

    /** Makes the screens show the fields' enabled state again. */
    public void forceFieldStateRefresh(boolean b) {
        // Assigns each field from allFields its own current enabled value, so the state stays the
        // same and only the setter call is repeated.
        for (so.kernel.core.DataField f : allFields()) f.setEnabled(f.isEnabled());
    }
}
