/*
 * Shows one item of an item exit note as a read-only form page built on the template base class.
 * initVisualControls places the captions and input fields. initFacets binds each field to a data
 * element inside the data set attached to the page, reaching nested sets such as PCK and CTN.
 * initRules then disables every field, so the page only displays values. The lng helper resolves
 * every caption through the "un.asybrk" message bundle.
 */
package un.broker.itemexitnote.client;

import java.awt.Color;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.itemexitnote.C_ItemExitNote;
import un.broker.itemexitnote.D_ItemExitNote;

public class VP_Itm extends AWVisualTemplate implements C_ItemExitNote {
    // ELF
    private transient ElfField Fld_ItmNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_GdsDsc1 = elfFieldPool.getElfField();
    private transient ElfField Fld_GdsDsc2 = elfFieldPool.getElfField();
    private transient ElfField Fld_PckMrk1 = elfFieldPool.getElfField();
    private transient ElfField Fld_PckMrk2 = elfFieldPool.getElfField();
    private transient ElfField Fld_PckNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_PckTypCod = elfFieldPool.getElfField();
    private transient ElfField Fld_PckTypNam = elfFieldPool.getElfField();
    private transient ElfField Fld_GrsWgt = elfFieldPool.getElfField();
    private transient ElfField Fld_CtnNbr1 = elfFieldPool.getElfField();
    private transient ElfField Fld_CtnNbr2 = elfFieldPool.getElfField();
    private transient ElfField Fld_CtnNbr3 = elfFieldPool.getElfField();
    private transient ElfField Fld_CtnNbr4 = elfFieldPool.getElfField();
    private transient ElfField Fld_BolRef = elfFieldPool.getElfField();
    /**
     * The constructor.
     * It calls the <code>initVisualControlsI18n</code> and implicitily initializes the visual
     * controls.
     */
    public VP_Itm() {
        // Java runs the field initializers after super() returns and before the next statement, so
        // all Fld_ fields already hold pool fields when initVisualControlsI18n runs.
        super("asybrk",500,420);
        initVisualControlsI18n();
    }
    /**
     * Initializes the visual controls.
     */
    public void initVisualControls() {
        
        // Rows are 44 pixels apart. Each caption sits at x=30 and its field at x=70, about 24
        // pixels lower: "Item number" is at y=60 and its field at y=85, "Description of goods" at
        // y=105 and its field at y=129.
        addTitleStripe(72,9,400,24,lng("SAD item"));
        add(    30,60,236,24,lng("Item number"));
        add(    30,105,    300,24,lng("Description of goods"));
        add(    30,149,    236,24,lng("Marks of packages 1"));
        add(    30,193,    156,24,lng("Marks of packages 2"));
        add(    30,237,    200,24,lng("Number and type of packages"));
        add(    30,281,    120,24,lng("Gross mass (kgs)"));
        add(    30,325,    220,24,lng("B/L reference"));
        add(    30,369,    220,24,lng("Container numbers"));
        // The caption strings given with the fields are separate message keys from the stripe
        // captions above, and some of them differ (for example "Goods description 1" against
        // "Description of goods").
        add(    70,    85,    40,20,Fld_ItmNbr,lng("Item number"));
        add(    70,129,    200,20,Fld_GdsDsc1,lng("Goods description 1"));
        add(    70,173,    300,20,Fld_PckMrk1,lng("Marks of packages 1"));
        add(    70,217,    300,20,Fld_PckMrk2,lng("Marks of packages 2"));
        add(    70,261,    80,20,    Fld_PckNbr,lng("Number of packages"));
        // The package count, type code and type name share the y=261 row at x=70, 164 and 278.
        // Each starts after the previous one ends plus a gap: 70+80 is 150 before 164, and 164+100
        // is 264 before 278.
        add(    164,261,100,20,Fld_PckTypCod,lng("Type of packages code"));
        add(    70,305,    100,20,Fld_GrsWgt,lng("Gross mass"));
        add(    70,349,    200,20,Fld_BolRef,lng("B/L reference"));
        add(    70,393,    200,20,Fld_CtnNbr1,lng("Container number 1"));
        add(    70,437,    200,20,Fld_CtnNbr3,lng("Container number 3"));
        add(    344,129,200,20,Fld_GdsDsc2,lng("Goods description 2"));
        add(    278,261,200,20,Fld_PckTypNam,lng("Type of packages description"));
        
        add(    336,393,200,20,Fld_CtnNbr2,lng("Container number 2"));
        add(    336,437,200,20,    Fld_CtnNbr4,lng("Container number 4"));
        
        // A thin blue line, 2 pixels high and 720 wide, is drawn under the form at y=493.
        addTitleStripe(20,493,720,2,"", Color.blue);
        
    }
    /**
     * Bind the visual components to the data set
     */ 
    public void initFacets() {
        D_ItemExitNote cmp=(D_ItemExitNote)getDocument();
        VD_ItemExitNote vd=(VD_ItemExitNote)getVisualDocument();
        // All bindings below are relative to the attached data set. Paths go through sub data sets
        // by name, for example PCK then TYP then COD for the package type code. The third argument
        // is passed through unchanged for each field.
        DataSet itm = getAttachedDataSet();
        addFacetNumeric(Fld_ItmNbr, itm.de("NBR"), "Nbr_of_Items");
        addFacetText(Fld_GdsDsc1,itm.ds("GDS").de("DS1"),"AX70");
        addFacetText(Fld_GdsDsc2,itm.ds("GDS").de("DS2"),"AX70");
        // Four fields share the PCK sub data set: the count, both marks and, through TYP, the type
        // code and name.
        addFacetNumeric(Fld_PckNbr,itm.ds("PCK").de("NBR"),"Pack_Nbr");
        addFacetNumeric(Fld_GrsWgt,itm.ds("WGT").de("GRS"),"WGT");
        addFacetText(Fld_PckMrk1,itm.ds("PCK").de("MK1"),"X35");
        addFacetText(Fld_PckMrk2,itm.ds("PCK").de("MK2"),"X35");
        addFacetText(Fld_PckTypCod,itm.ds("PCK").ds("TYP").de("COD"),"UN17");
        addFacetText(Fld_PckTypNam,itm.ds("PCK").ds("TYP").de("NAM"),"X35");
        addFacetText(Fld_CtnNbr1,itm.ds("CTN").de("NB1"),"X17");
        addFacetText(Fld_CtnNbr2,itm.ds("CTN").de("NB2"),"X17");
        addFacetText(Fld_CtnNbr3,itm.ds("CTN").de("NB3"),"X17");
        addFacetText(Fld_CtnNbr4,itm.ds("CTN").de("NB4"),"X17");
        addFacetText(Fld_BolRef,itm.ds("BOL").de("REF"),"UX25");
    }
    /**
     * Disables all visual fields; the page is read-only.
     */ 
    public void initRules() {
        // Every field bound in initFacets is disabled here, so the user cannot edit any value on
        // this page.
        Fld_ItmNbr.setEnabled(false);
        Fld_GdsDsc1.setEnabled(false);
        Fld_GdsDsc2.setEnabled(false);
        Fld_PckNbr.setEnabled(false);
        Fld_GrsWgt.setEnabled(false);
        Fld_PckMrk1.setEnabled(false);
        Fld_PckMrk2.setEnabled(false);
        Fld_PckTypCod.setEnabled(false);
        Fld_PckTypNam.setEnabled(false);
        Fld_CtnNbr1.setEnabled(false);
        Fld_CtnNbr2.setEnabled(false);
        Fld_CtnNbr3.setEnabled(false);
        Fld_CtnNbr4.setEnabled(false);
        Fld_BolRef.setEnabled(false);
    }

    /**
     * Looks up the property in the "un.asybrk" bundle. The key is also the English text used in
     * the calls above.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
