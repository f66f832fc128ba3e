/*
 * Lays out the exit note's 760 by 420 general page in three steps. initVisualControls places each
 * label and field, initFacets binds every field to its document element with a format, and
 * initRules disables most of them. The fields are taken from elfFieldPool when the page is
 * constructed. initFacets casts the document to D_ExitNote to get the reference-table models.
 */
package un.broker.exitnote.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.exitnote.C_ExitNote;
import un.broker.exitnote.D_ExitNote;

/**
 * General page of the exit note: office, declarant and transit shed that
 * select the declarations, and the validation and exit stamps.
 */
public class VP_Gsg extends AWVisualTemplate implements C_ExitNote {

    /**
     * Each field is taken from the shared pool when the page is built and is transient, so it is
     * not serialized with the page.
     */
    private transient ElfField Fld_CuoCod = elfFieldPool.getElfField();
    private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();
    private transient ElfField Fld_IdeYea = elfFieldPool.getElfField();
    private transient ElfField Fld_IdeSer = elfFieldPool.getElfField();
    private transient ElfField Fld_IdeNbr = elfFieldPool.getElfField();
    private transient ElfField Fdt_ValDat = elfFieldPool.getElfField();
    private transient ElfField Fdt_ValTim = elfFieldPool.getElfField();
    private transient ElfField Fld_ValUsr = elfFieldPool.getElfField();
    private transient ElfField Fld_DecCod = elfFieldPool.getElfField();
    private transient ElfField Ftx_DecNam = elfFieldPool.getElfField();
    private transient ElfField Fcx_ShdCod = elfFieldPool.getElfField();
    private transient ElfField Fdt_ExitDat = elfFieldPool.getElfField();
    private transient ElfField Fdt_ExitTim = elfFieldPool.getElfField();
    private transient ElfField Fld_ExitUsr = elfFieldPool.getElfField();

    public VP_Gsg() {
        // The 760-pixel width matches the title stripe and the bordered boxes placed below.
        super("asybrk", 760, 420);
        initVisualControlsI18n();
    }

    public void initVisualControls() {
        addTitleStripeAndFlag(0, 0, 760, 24, lng("Exit Note"));
        addTitledBorder(10, 48, 740, 250, lng("General information"));
        // Each caption row sits just above its fields: captions at y 68, 115 and 163 go with
        // fields at 91, 139 and 187.
        add(20, 68, 100, 24, lng("Customs office"));
        add(20, 91, 100, 20, Fld_CuoCod, lng("Customs office code"));
        add(174, 91, 300, 20, Fld_CuoNam, lng("Customs office name"));
        add(504, 68, 200, 24, lng("Exit note"));
        add(504, 91, 60, 20, Fld_IdeYea, lng("Year of exit note"));
        add(578, 91, 20, 20, Fld_IdeSer, lng("Serial letter of exit note"));
        add(612, 91, 100, 20, Fld_IdeNbr, lng("Exit note number"));
        add(20, 115, 100, 24, lng("Issued on"));
        add(20, 139, 100, 20, Fdt_ValDat, lng("Date of validation"));
        add(174, 139, 100, 20, Fdt_ValTim, lng("Time of validation"));
        add(288, 139, 100, 20, Fld_ValUsr, lng("User"));
        add(20, 163, 100, 24, lng("Declarant"));
        add(20, 187, 160, 20, Fld_DecCod, lng("Declarant code"));
        // The declarant name box is 60 pixels high so that several lines of name and address fit.
        add(20, 211, 400, 60, Ftx_DecNam, lng("Declarant name and address"));
        add(504, 163, 200, 24, lng("Transit shed"));
        add(504, 187, 150, 20, Fcx_ShdCod, lng("Transit shed code"));
        addTitledBorder(10, 310, 740, 80, lng("Goods exited from customs area"));
        add(20, 340, 100, 20, Fdt_ExitDat, lng("Date of exit of goods"));
        add(134, 340, 100, 20, Fdt_ExitTim, lng("Time of exit of goods"));
        add(248, 340, 100, 20, Fld_ExitUsr, lng("User"));
    }

    public void initFacets() {
        D_ExitNote doc = (D_ExitNote) getDocument();
        // The office code and name are both bound to column 0 of UN_CUO_TAB; they differ only in
        // the last argument.
        addFacetHistorize(Fld_CuoCod, ds("IDE").ds("CUO").de("COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");
        addFacetHistorize(Fld_CuoNam, ds("IDE").ds("CUO").de("NAM"), doc.htModel("UN_CUO_TAB", 0), "CUO_NAM");
        addFacetText(Fld_IdeYea, ds("IDE").de("YEA"), "N4");
        addFacetText(Fld_IdeSer, ds("IDE").de("SER"), "UN1");
        addFacetText(Fld_IdeNbr, ds("IDE").de("NBR"), "N6");
        // The date and the time are both bound through addFacetDate, told apart by the "Date" and
        // "Time" format names.
        addFacetDate(Fdt_ValDat, ds("VAL").de("DAT"), "Date");
        addFacetDate(Fdt_ValTim, ds("VAL").de("TIM"), "Time");
        addFacetText(Fld_ValUsr, ds("VAL").de("USR"), "X20");
        addFacetText(Fld_DecCod, ds("DEC").de("COD"), "DecCod");
        addFacetMemo(Ftx_DecNam, ds("DEC").de("NAM"), "X179*5*35");
        // The transit shed code is bound to column 0 of UN_SHD_TAB.
        addFacetHistorize(Fcx_ShdCod, ds("SHD").de("COD"), doc.htModel("UN_SHD_TAB", 0), "SHD_CODNAM");
        addFacetDate(Fdt_ExitDat, ds("EXT").de("DAT"), "Date");
        addFacetDate(Fdt_ExitTim, ds("EXT").de("TIM"), "Time");
        addFacetText(Fld_ExitUsr, ds("EXT").de("USR"), "X20");
    }

    public void initRules() {
        // Eleven of the fourteen fields are disabled; only the office code, the declarant code and
        // the shed code stay open for input.
        Fld_CuoNam.setEnabled(false);
        Fld_IdeYea.setEnabled(false);
        Fld_IdeSer.setEnabled(false);
        Fld_IdeNbr.setEnabled(false);
        Fdt_ValDat.setEnabled(false);
        Fdt_ValTim.setEnabled(false);
        Fld_ValUsr.setEnabled(false);
        Ftx_DecNam.setEnabled(false);
        Fdt_ExitDat.setEnabled(false);
        Fdt_ExitTim.setEnabled(false);
        Fld_ExitUsr.setEnabled(false);
    }

    /**
     * Messages are looked up in the un.asybrk bundle.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
