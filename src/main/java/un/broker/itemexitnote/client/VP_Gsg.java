/*
 * General page of the item exit note. It lays out titled borders, labels and fields at fixed pixel
 * positions, then binds each field to a document element with a display format. If the customs
 * office code is editable and the document has a transaction, it asks the middle tier for the
 * user's authorised offices with event 2029 and limits the office lookups to them; otherwise the
 * full office table is offered. Fields filled by the system are then disabled.
 */
package un.broker.itemexitnote.client;

import javax.swing.border.Border;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.TransactionEvent;

import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.itemexitnote.C_ItemExitNote;
import un.broker.itemexitnote.D_ItemExitNote;
import un.kernel.client.FormatDictionary;

public class VP_Gsg extends AWVisualTemplate implements C_ItemExitNote {

	/**
	 * One field per displayed element, each taken from the shared field pool; each is placed in
	 * initVisualControls and bound in initFacets.
	 */
	private transient ElfField Fld_IdeYea = elfFieldPool.getElfField();
	private transient ElfField Fld_IdeSer = elfFieldPool.getElfField();
	private transient ElfField Fld_IdeNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_CuoCod = elfFieldPool.getElfField();
	private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();
	private transient ElfField Fdt_ValDat = elfFieldPool.getElfField();
	private transient ElfField Fdt_ValTim = elfFieldPool.getElfField();
	private transient ElfField Fld_ValUsr = elfFieldPool.getElfField();
	private transient ElfField Fdt_AssDat = elfFieldPool.getElfField();
	private transient ElfField Fld_Status = elfFieldPool.getElfField();
	private transient ElfField Fld_DecRefYea = elfFieldPool.getElfField();
	private transient ElfField Fld_DecRefNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_DecCod = elfFieldPool.getElfField();
	private transient ElfField Ftx_DecNam = elfFieldPool.getElfField();
	private transient ElfField Fld_TptIde = elfFieldPool.getElfField();
	private transient ElfField Fcx_TptNatCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_TptNatNam = elfFieldPool.getElfField();
	private transient ElfField Fld_MstInf = elfFieldPool.getElfField();
	private transient ElfField Fld_WofPck = elfFieldPool.getElfField();
	private transient ElfField Fld_WofWgt = elfFieldPool.getElfField();
	private transient ElfField Fld_ExitPlc = elfFieldPool.getElfField();
	private transient ElfField Fdt_ExitDat = elfFieldPool.getElfField();
	private transient ElfField Fdt_ExitTim = elfFieldPool.getElfField();
	private transient ElfField Fld_ExitUsr = elfFieldPool.getElfField();
	private transient ElfField Fld_ManRef = elfFieldPool.getElfField();
	
	public VP_Gsg() {
		// Template name followed by the page width and height in pixels.
		super("asybrk", 760, 500);
		initVisualControlsI18n();
    }
	
	transient Border border = null;

	/**
	 * Positions are absolute pixels (x, y, width, height). Each caption label sits about 23 pixels
	 * above its field: for example, "Customs office" is at y 68 and its code field at y 91.
	 */
	public void initVisualControls() {
		addTitleStripeAndFlag(0,0,760,24,lng("Item Exit Note"));
	      
		addTitledBorder(10, 48, 750, 400, lng("General information"));
		add(20, 68, 100, 24, lng("Customs office"));
		add(20, 111, 100, 24, lng("Issued on"));
		add(20, 155, 300, 24, lng("SAD reference number"));
		add(20, 199, 100, 24, lng("Declarant"));
		add(20, 355, 500, 24, lng("Transport identity and nationality"));
		add(20, 399, 500, 24, lng("Master information"));
		addTitledBorder(10, 462, 750, 120, lng("Goods exited from customs area"));
		add(504, 155, 100, 24, lng("Assessed on"));
		add(618, 155, 100, 24, lng("Status"));
		add(504, 199, 150, 24, lng("Manifest reference"));
		add(20, 497, 300, 20, lng("Place of exit of goods"));
		
		// Field placements carry a second localized string that describes the field.
		add(20, 91, 100, 20, Fld_CuoCod, lng("Customs office code"));
		add(174, 91, 300, 20, Fld_CuoNam, lng("Customs office name"));
		add(20, 135, 100, 20, Fdt_ValDat, lng("Date of validation"));
		add(174, 135, 100, 20, Fdt_ValTim, lng("Time of validation"));
		add(20, 179, 100, 20, Fld_DecRefYea, lng("User reference - year"));
		add(174, 179, 300, 20, Fld_DecRefNbr, lng("User reference - number"));
		add(20, 223, 160, 20, Fld_DecCod, lng("Declarant code"));
		add(20, 253, 400, 100, Ftx_DecNam, lng("Declarant name and address"));
		add(20, 379, 200, 20, Fld_TptIde, lng("Transport ID"));
		add(20, 423, 200, 20, Fld_MstInf, lng("Master ID"));
		add(20, 521, 300, 20, Fld_ExitPlc, lng("Place of exit of goods"));
		add(288, 135, 100, 20, Fld_ValUsr, lng("User"));
		add(284, 379, 100, 20, Fcx_TptNatCod, lng("Nationality of transport code"));
		add(398, 379, 300, 20, Fcx_TptNatNam, lng("Nationality of transport description"));
		add(374, 521, 100, 20, Fdt_ExitDat, lng("Date of exit of goods"));
		add(488, 521, 100, 20, Fdt_ExitTim, lng("Time of exit of goods"));
		
		// The exit note's own identity (year, serial letter, number) sits on the right, in the
		// same row as the validation date.
		add(504, 135, 60, 20, Fld_IdeYea, lng("Year of exit note"));
		add(578, 135, 20, 20, Fld_IdeSer, lng("Serial letter of exit note"));
		add(612, 135, 100, 20, Fld_IdeNbr, lng("Exit note number"));
		add(504, 179, 100, 20, Fdt_AssDat, lng("Assessment date"));
		add(618, 179, 100, 20, Fld_Status, lng("Status"));
		add(504, 223, 200, 20, Fld_ManRef, lng("Manifest reference"));
		add(602, 521, 100, 20, Fld_ExitUsr, lng("User"));
		
	}

    public void initFacets() {    
    	D_ItemExitNote doc = (D_ItemExitNote) getDocument();
    	VD_ItemExitNote vd = (VD_ItemExitNote)getVisualDocument();
    	
    	// value stays null unless a non-empty office list was fetched; that null chooses between
    	// the restricted and full office lookups below.
    	String[] value = null;
    	Data data= new Data();
        if (ds("IDE").ds("CUO").de("COD").isEnabled()) {
    		if (doc.getTransaction()!=null) {     		
	    		// Get the user authorized offices
	            TransactionEvent te = getDocument().applyMiddleEvent(2029, new DataSet());
	            DataSet result = te.getResult();
	            if (result != null) {
		            // The list is split on commas without trimming each entry: "A1,B2" gives two
		            // codes, and "A1, B2" keeps the leading space on the second. A blank string
		            // leaves value null.
		            String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
		            if (!usrAuthorizedCuos.equals("")) {
		            	value = usrAuthorizedCuos.split(",");
		            }
		            if( value != null && value.length > 0) 
		            	data.tryToSetContent(value);
	            }
    		}
        }
        
        // Both the code and name combos are restricted to the fetched codes, matched on CUO_COD.
        // The code combo reads column 0 of the office table and the name combo reads column 3.
        if(ds("IDE").ds("CUO").de("COD").isEnabled() && value != null) {
        	
	        addFacetHistorizeRestrictedMultipleData(Fld_CuoCod, ds("IDE").ds("CUO").de("COD"),
	                RestrictComboBoxModelMultipleDataFactory.getComponent(data, doc.htModel("UN_CUO_TAB", 0), 
	                		FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), "CUO_COD"), 
	                		"CUO_CODNAM", null);     
		
	        addFacetHistorizeRestrictedMultipleData(Fld_CuoNam, ds("IDE").ds("CUO").de("NAM"),
	                RestrictComboBoxModelMultipleDataFactory.getComponent(data, doc.htModel("UN_CUO_TAB", 3), 
        	        		FormatDictionary.getInstance().getLookupFormat("CUO_NAM"), "CUO_NAM"),
	                "CUO_NAM",
	                null); 
        } else {
	        // Unrestricted fallback: both office fields are historized lookups over the whole
	        // office table.
	        addFacetHistorize(Fld_CuoCod, ds("IDE").ds("CUO").de("COD"), doc.htModel("UN_CUO_TAB", 0),
	                "CUO_CODNAM");        
	        addFacetHistorize(Fld_CuoNam, ds("IDE").ds("CUO").de("NAM"), doc.htModel("UN_CUO_TAB", 0),
	                "CUO_NAM"); 
        }
        
        // Each binding pairs a field with its document element and the name of a format or date
        // kind used to display and edit it.
        addFacetText(Fld_IdeYea, ds("IDE").de("YEA"), "N4");
        addFacetText(Fld_IdeSer, ds("IDE").de("SER"), "UN1");
        addFacetText(Fld_IdeNbr, ds("IDE").de("NBR"), "N6");
        addFacetDate(Fdt_ValDat, ds("VAL").de("DAT"), "Date");
        addFacetDate(Fdt_ValTim, ds("VAL").de("TIM"), "Time");
        addFacetText(Fld_ValUsr, ds("VAL").de("USR"), "X20");
        addFacetDate(Fdt_AssDat, ds("ASS").de("DAT"), "Date");
        addFacetText(Fld_Status, de("STA"), "UX17");
        addFacetText(Fld_ManRef, ds("MAN").de("REF"), "UX28");
        addFacetText(Fld_DecRefYea, ds("DEC").ds("REF").de("YEA"), "N4");
        addFacetText(Fld_DecRefNbr, ds("DEC").ds("REF").de("NBR"), "UX11");
        addFacetText(Fld_DecCod, ds("DEC").de("COD"), "DecCod");
        addFacetMemo(Ftx_DecNam, ds("DEC").de("NAM"), "X180*5*35");
        addFacetText(Fld_TptIde, ds("TPT").de("IDE"), "X35");
        // Transport nationality code and name are lookups on the country table, columns 0 and 1.
        addFacetHistorize(Fcx_TptNatCod, ds("TPT").ds("NAT").de("COD"), doc.htModel("UN_CTY_TAB", 0), 
        		"CTY_CODNAM");        
        addFacetHistorize(Fcx_TptNatNam, ds("TPT").ds("NAT").de("NAM"), doc.htModel("UN_CTY_TAB", 1), 
        		"CTY_NAM");
        addFacetText(Fld_MstInf, ds("TPT").de("INF"), "X35");
        addFacetText(Fld_ExitPlc, ds("EXT").de("PLC"), "X35");
        addFacetDate(Fdt_ExitDat, ds("EXT").de("DAT"), "Date");
        addFacetDate(Fdt_ExitTim, ds("EXT").de("TIM"), "Time");
        addFacetText(Fld_ExitUsr, ds("EXT").de("USR"), "X20");
    	
    }

    /**
     * Disables the office name, note identity, validation, exit date/time/user, assessment date,
     * status and manifest reference fields. This leaves the office code, declarant reference and
     * code/name, transport identity and nationality code, master info and exit place enabled.
     */
    public void initRules() {
    	
    	Fld_CuoNam.setEnabled(false);
    	Fld_IdeYea.setEnabled(false);
    	Fld_IdeSer.setEnabled(false);
    	Fld_IdeNbr.setEnabled(false);
    	Fdt_ValDat.setEnabled(false);
    	Fdt_ValTim.setEnabled(false);
    	Fld_ValUsr.setEnabled(false);
    	Fcx_TptNatNam.setEnabled(false);
    	Fdt_ExitDat.setEnabled(false);
    	Fdt_ExitTim.setEnabled(false);
    	Fld_ExitUsr.setEnabled(false);
    	Fdt_AssDat.setEnabled(false);
    	Fld_Status.setEnabled(false);
    	Fld_ManRef.setEnabled(false);
    	
    }
            
    /**
     * Looks up the localized text for a key in the "un.asybrk" message bundle.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
