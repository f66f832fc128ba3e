/*
 * Builds the valuation page as a title, a working-mode choice, a grid of six cost rows by four
 * columns, and three totals, then binds each control to its element of the VGS data set. The
 * constructor takes every grid field from the pool before calling initVisualControlsI18n.
 * initFacets reads the document's VGS and binds each grid row to VGS.<part>.AMT.FCX, CUR.COD,
 * CUR.RAT and AMT.NMU, in column order.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.D_asysad;

/**
 * The general valuation note on a page of its own (VF_Val): working mode
 * (VGS.WRK), invoice, external and internal freight, insurance, other costs
 * and deductions, each in foreign currency with its currency and rate and in
 * national currency, and the totals (VGS.CIF, VGS.CST, VGS.TOT).
 */
public class VP_Val extends AWVisualTemplate {
    private static final long serialVersionUID = 1L;

    /**
     * Row i of the grid binds to PARTS[i] and is labelled LABELS[i], so both arrays must keep the
     * same length and order.
     */
    private static final String[] PARTS = {"INV", "EFR", "IFR", "INS", "OTC", "DED"};
    private static final String[] LABELS = {"Invoice", "External freight", "Internal freight", "Insurance", "Other costs", "Deductions"};

    private transient ElfField fld_Wrk = elfFieldPool.getElfField();
    /**
     * Row i is PARTS[i]; column j is 0 foreign amount, 1 currency code, 2 rate, 3 national amount,
     * matching the heads and the facets.
     */
    private final transient ElfField[][] fld = new ElfField[PARTS.length][4];
    private transient ElfField fld_Cif = elfFieldPool.getElfField();
    private transient ElfField fld_Cst = elfFieldPool.getElfField();
    private transient ElfField fld_TotNmu = elfFieldPool.getElfField();

    public VP_Val() {
        super("asybrk.SAD", 925, 420);
        // The array holds only nulls until this loop fills it, so the loop must come before the
        // controls are laid out.
        for (int i = 0; i < PARTS.length; i++) for (int j = 0; j < 4; j++) fld[i][j] = elfFieldPool.getElfField();
        initVisualControlsI18n();
    }

    private static String lng(String s) { return IntlObj.createMessage("un.asybrk", s); }

    @Override
    public void initVisualControls() {
        addTitleStripeAndFlag(0, 0, 925, 25, lng("Valuation note"));
        add(20, 40, 120, 20, lng("Working mode"));
        add(150, 40, 250, 20, fld_Wrk, lng("Working mode"));
        String[] heads = {"Amount (foreign)", "Currency", "Rate", "Amount (national)"};
        // Columns start at x=200 and step 170 (160 wide plus a 10 gap): 200, 370, 540, 710.
        for (int j = 0; j < 4; j++) add(200 + 170 * j, 75, 160, 20, lng(heads[j]));
        for (int i = 0; i < PARTS.length; i++) {
            add(20, 100 + 28 * i, 170, 20, lng(LABELS[i]));
            // Rows step 28 from y=100, so the sixth row sits at 240 and the totals start below it
            // at 290; each field's name joins row and column, e.g. "Insurance - Rate".
            for (int j = 0; j < 4; j++) add(200 + 170 * j, 100 + 28 * i, 160, 20, fld[i][j], lng(LABELS[i]) + " - " + lng(heads[j]));
        }
        add(20, 290, 170, 20, lng("C.I.F. value"));
        add(200, 290, 160, 20, fld_Cif, lng("C.I.F. value"));
        add(20, 318, 170, 20, lng("Costs"));
        add(200, 318, 160, 20, fld_Cst, lng("Costs"));
        add(20, 346, 170, 20, lng("Total invoice (national)"));
        add(200, 346, 160, 20, fld_TotNmu, lng("Total invoice (national)"));
    }

    @Override
    public void initFacets() {
        D_asysad doc = (D_asysad) getDocument();
        DataSet vgs = doc.ds("VGS");
        addFacetChoice(fld_Wrk, vgs.de("WRK"), doc.vgs_wrk);
        for (int i = 0; i < PARTS.length; i++) {
            DataSet p = vgs.ds(PARTS[i]);
            // Both amounts use the NMU format, the rate TxnRat and the currency code UX3.
            addFacetNumeric(fld[i][0], p.ds("AMT").de("FCX"), "NMU");
            addFacetText(fld[i][1], p.ds("CUR").de("COD"), "UX3");
            addFacetNumeric(fld[i][2], p.ds("CUR").de("RAT"), "TxnRat");
            addFacetNumeric(fld[i][3], p.ds("AMT").de("NMU"), "NMU");
        }
        addFacetNumeric(fld_Cif, vgs.de("CIF"), "NMU");
        addFacetNumeric(fld_Cst, vgs.de("CST"), "NMU");
        addFacetNumeric(fld_TotNmu, vgs.ds("TOT").de("NMU"), "NMU");
    }
}
