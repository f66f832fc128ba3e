/*
 * Builds the main section page: customs office code and name, section code, type, description and
 * a tariff-range editor, all placed at absolute coordinates. initFacets binds each field to a
 * document element. It narrows the customs office choices to the user's authorised offices when
 * the server returns a list. The tariff pane is bound through VisualFacetTariffInterval. initRules
 * disables the office name and attaches R_GetElements to the COM element.
 */
package un.broker.sections.client;

import javax.swing.JScrollPane;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;

import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;
import un.broker.sections.client.rules.R_GetElements;
import un.kernel.client.FormatDictionary;

public class VP_Sections extends AWVisualTemplate implements C_Sections {

	private static final long	serialVersionUID = 1L;
	private transient ElfField Fld_CuoCod = elfFieldPool.getElfField();
    private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();
    private transient ElfField Fld_Cod = elfFieldPool.getElfField();
    private transient ElfField Fld_Dsc = elfFieldPool.getElfField();
    private transient ElfField Fld_Typ = elfFieldPool.getElfField();
    /**
     * The tariff pane does not come from the field pool, and constructing it creates or
     * reinitialises the shared tariff parser.
     */
    private transient TariffIntervalTextPane Fld_TariffRanges = new TariffIntervalTextPane();

    public VP_Sections() {
        super("asybrk", 450, 330);
        initVisualControlsI18n();
    }

    public void initVisualControls() {
        addTitleStripeAndFlag(0, 0, 450, 25, lng("Sections"));

        addTitledBorder(10, 55, 440, 320, lng("Section Information"));
        add(20, 85, 250, 20,  lng("Customs Office"));
        add(20, 125, 150, 20, lng("Code"));
        add(20, 165, 150, 20, lng("Type"));
        add(20, 205, 150, 20, lng("Description"));
        add(20, 245, 162, 20, lng("Commodity codes"));


        add(20, 105, 70, 20, Fld_CuoCod, lng("Customs Office - Code"));
        add(100, 105, 340, 20, Fld_CuoNam, lng("Customs Office - Name"));
        add(20, 145, 150, 20, Fld_Cod, lng("Code"));
        add(20, 185, 150, 20, Fld_Typ, lng("Type"));
        add(20, 225, 370, 20, Fld_Dsc, lng("Description"));

        JScrollPane sp = new JScrollPane(Fld_TariffRanges);
        // The scroll pane is made non-focusable, so keyboard focus goes to the tariff pane inside
        // it.
        sp.setFocusable(false);
        Fld_TariffRanges.setToolTipText(lng("Tariff Ranges"));
        add(20, 265, 370, 100, sp);
        addPageControl(sp);
    }

    public void initFacets() {
        D_Sections doc = (D_Sections)getDocument();

        String[] value = null;
        Data data = new Data();
        // The authorised-office lookup runs only when the office code is enabled and a transaction
        // exists. It sends middle event 1047 with an empty data set and splits the returned
        // comma-separated string, so "A01,B02" gives {"A01","B02"} in data. A missing result or a
        // blank string leaves value null.
        if (ds("CUO").de("COD").isEnabled() &&
            doc.getTransaction() != null) {
        	TransactionEvent te = getDocument().applyMiddleEvent(1047, new DataSet());
    	    DataSet result = te.getResult();
            if (result != null) {
                String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
                if (!usrAuthorizedCuos.equals(""))
                    value = usrAuthorizedCuos.split(",");
                if (value != null && value.length > 0)
                    data.tryToSetContent(value);
            }
        }
        // With an authorised list, the code and name fields use restricted combo models over the
        // same data, on columns 0 and 3 of the customs office table. Otherwise both fields use
        // plain historised lookups on those same columns.
        if (ds("CUO").de("COD").isEnabled() && value != null) {
        	addFacetHistorizeRestrictedMultipleData(Fld_CuoCod,
                    					  	 		ds("CUO").de("COD"),
                    					  	 		RestrictComboBoxModelMultipleDataFactory.getComponent(data,
                    					  	             doc.htModel("UN_CUO_TAB", 0),
                    					  	             FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"),
                    					  	             "CUO_COD"),
                    					  	 		"CUO_CODNAM", null);
        	addFacetHistorizeRestrictedMultipleData(Fld_CuoNam,
        					  	 					ds("CUO").de("NAM"),
        					  	 					RestrictComboBoxModelMultipleDataFactory.getComponent(data,
        					  	             			doc.htModel("UN_CUO_TAB", 3),
        							                	 	FormatDictionary.getInstance().getLookupFormat("CUO_NAM"),
                    					  	             "CUO_NAM"),
                    					  	        "CUO_NAM", null);
        }
        else {
        	addFacetHistorize(Fld_CuoCod, ds("CUO").de("COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");
        	addFacetHistorize(Fld_CuoNam, ds("CUO").de("NAM"), doc.htModel("UN_CUO_TAB", 3), "CUO_NAM");
        }

        addFacetText(Fld_Cod, doc.de("COD"), "UX17");

        String[] choices = {
                               lng("Export"), lng("Import"),
                               lng("Import and Export")
                           };

        addFacetChoice(Fld_Typ, doc.de("TYP"), choices);

        addFacetText(Fld_Dsc, doc.de("DSC"), "AX35");

        VisualFacet facet = new VisualFacetTariffInterval(doc.de("COM"),
            Fld_TariffRanges);
        addVisualFacet(facet);
    }

    public void initRules() {
    	// The office name field is disabled, so only the code field is edited.
    	Fld_CuoNam.setEnabled(false);
        D_Sections doc = (D_Sections) getDocument();
        // R_GetElements is given the tariff pane and runs on DATA_CHANGING of COM, the element
        // that the tariff facet writes.
        doc.de("COM").addRule(new R_GetElements(Fld_TariffRanges), KernelEventConstants.DATA_CHANGING);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
