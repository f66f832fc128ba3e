/*
 * Lays out and binds the Inspection Act page. Fields come from the inherited pool and are placed
 * with labels in initVisualControls. initFacets binds each field to a data element of the
 * D_InspAct document with a format or lookup table. For the customs office, the code and name
 * lookups are limited to the user's authorised offices when middle event 2578 returns a non-empty
 * list. initRules disables the display-only fields, leaving the office code, fraud codes, conform
 * flag, penalty, dispute, criteria and information fields editable.
 */
package un.broker.inspact.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.TransactionEvent;

import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.kernel.client.FormatDictionary;

/**
 * Inspection Act page for Visual Document.
 */
public class VP_InspAct extends AWVisualTemplate
	implements C_InspAct{
		
	private static final long serialVersionUID = 1L;

	/**
	 * Each field is drawn from the inherited elfFieldPool when the page is built. Being transient,
	 * the fields are skipped by default Java serialization of the page.
	 */
	private transient ElfField Fcx_CuoCod = elfFieldPool.getElfField();
	private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();
	private transient ElfField Fld_FrdNam5 = elfFieldPool.getElfField();
	private transient ElfField Fdt_PenDat = elfFieldPool.getElfField();
	private transient ElfField Fld_DisRef = elfFieldPool.getElfField();
	private transient ElfField Fcx_FrdCod6 = elfFieldPool.getElfField();
	private transient ElfField Fdt_DisDat = elfFieldPool.getElfField();
	private transient ElfField Fld_DecCod = elfFieldPool.getElfField();
	private transient ElfField Fld_DecNam = elfFieldPool.getElfField();
	private transient ElfField Fld_DecRefYea = elfFieldPool.getElfField();
	private transient ElfField Fld_DecRefNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
	private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
	private transient ElfField Fdt_RegDat = elfFieldPool.getElfField();
	private transient ElfField Fld_AstSer = elfFieldPool.getElfField();
	private transient ElfField Fld_AstNbr = elfFieldPool.getElfField();
	private transient ElfField Fdt_AstDat = elfFieldPool.getElfField();
	private transient ElfField Fld_Mod = elfFieldPool.getElfField();
	private transient ElfField Fld_Itm = elfFieldPool.getElfField();
	private transient ElfField Fld_AmtRfd = elfFieldPool.getElfField();
	private transient ElfField Fld_AmtRev = elfFieldPool.getElfField();
	private transient ElfField Fld_FrdNam6 = elfFieldPool.getElfField();
	private transient ElfField Fld_Cri1 = elfFieldPool.getElfField();
	private transient ElfField Fcx_FrdCod1 = elfFieldPool.getElfField();
	private transient ElfField Fld_FrdNam1 = elfFieldPool.getElfField();
	private transient ElfField Fcx_FrdCod2 = elfFieldPool.getElfField();
	private transient ElfField Fld_FrdNam2 = elfFieldPool.getElfField();
	private transient ElfField Fcx_FrdCod3 = elfFieldPool.getElfField();
	private transient ElfField Fld_FrdNam3 = elfFieldPool.getElfField();
	private transient ElfField Fcx_FrdCod4 = elfFieldPool.getElfField();
	private transient ElfField Fld_Cfm = elfFieldPool.getElfField();
	private transient ElfField Fld_PenAmt = elfFieldPool.getElfField();
	private transient ElfField Fld_FrdNam4 = elfFieldPool.getElfField();
	private transient ElfField Fld_PenRef = elfFieldPool.getElfField();
	private transient ElfField Fld_Cri2 = elfFieldPool.getElfField();
	private transient ElfField Fld_Cri3 = elfFieldPool.getElfField();
	private transient ElfField Ftx_Inf = elfFieldPool.getElfField();
	private transient ElfField Fcx_FrdCod5 = elfFieldPool.getElfField();

	/**
	 * The 850 by 780 size fits the layout below: the widest border spans 10 + 840 = 850, and the
	 * information memo ends at 700 + 70 = 770.
	 */
	public VP_InspAct() {
		super("asybrk",850,780);
		initVisualControlsI18n();
	}

	/**
	 * The four leading numbers of each add are left, top, width and height, as the 0,0,850,25
	 * title stripe shows. A label-only add uses the same numbers without a field.
	 */
	public void initVisualControls(){

		// Create the title and the flag
		addTitleStripeAndFlag(0,0,850,25,lng("Inspection Act"));

		// The office code (70 wide at x 20) and the office name (215 wide at x 100) share row 80
		// under a single caption.
		add(20,60,200,20,lng("Customs Office"));
		add(20,80,70,20,Fcx_CuoCod,lng("Customs Office Code"));
		add(100,80,215,20,Fld_CuoNam,lng("Customs Office Name"));
		//Declarant
		addTitledBorder(10,110,840,150,lng("Declaration"));
		add(20,130,150,20,lng("Declarant Code"));
		add(20,150,150,20,Fld_DecCod,lng("Declarant Code"));
		add(20,170,300,20,lng("Name"));
		add(20,190,300,20,Fld_DecNam,lng("Declarant Name"));

		add(20,210,240,20,lng("Declarant reference"));
		add(20,230,50,20,Fld_DecRefYea,lng("Declarant reference year"));
		// A plain "/" label separates the reference year field from the reference number field.
		add(80,230,10,20,"/");
		add(100,230,160,20,Fld_DecRefNbr,lng("Declarant reference number"));
		add(350, 210,50, 20, lng("Model"));
		add(350, 230,40, 20, Fld_Mod, lng("Model"));
		add(410, 210,90, 20, lng("Items"));
		add(410, 230,30, 20, Fld_Itm, lng("Items"));
		// The right column, from x 530 to 840, holds the customs reference and the assessment
		// reference, each as serial letter, number and date.
		add(530, 170, 190, 20, lng("Customs reference"));
		add(530, 190, 20, 20, Fld_RegSer, lng("Customs Reference Serial Letter"));
		add(560, 190, 160, 20, Fld_RegNbr, lng("Customs Reference Number"));
		add(730, 170, 110, 20,lng("Date") );
		add(730, 190, 110,20, Fdt_RegDat, lng("Customs Reference Date"));
		add(530,210,190,20,lng("Assessment Reference"));
		add(530, 230, 20, 20, Fld_AstSer, lng("Assessment Serial Letter"));
		add(560, 230, 160, 20, Fld_AstNbr, lng("Assessment Number"));
		add(730, 210,110,20, lng("Date"));
		add(730, 230,110,20, Fdt_AstDat, lng("Assessment Date"));
		//Inspection results
		addTitledBorder(10, 290, 840, 210,lng("Examination Results"));
		//1
		add(20, 320, 70,20, Fcx_FrdCod1,lng("Fraud Code 1") );
		// The six fraud rows repeat every 30 pixels from y 320 to 470, with a 70-wide code at x 20
		// and a 400-wide description at x 100. They match the six FR1 to FR6 data sets bound in
		// initFacets.
		add(100,320,400,20,Fld_FrdNam1,lng("Fraud Description 1"));
		//2
		add(20, 350, 70,20, Fcx_FrdCod2,lng("Fraud Code 2") );
		add(100,350,400,20,Fld_FrdNam2,lng("Fraud Description 2"));
		//3
		add(20, 380, 70,20, Fcx_FrdCod3,lng("Fraud Code 3") );
		add(100,380,400,20,Fld_FrdNam3,lng("Fraud Description 3"));
		//4
		add(20, 410, 70,20, Fcx_FrdCod4,lng("Fraud Code 4") );
		add(100,410,400,20,Fld_FrdNam4,lng("Fraud Description 4"));
		//5
		add(20, 440, 70,20, Fcx_FrdCod5,lng("Fraud Code 5") );
		add(100,440,400,20,Fld_FrdNam5,lng("Fraud Description 5"));
		//6
		add(20, 470, 70,20, Fcx_FrdCod6,lng("Fraud Code 6") );
		add(100,470,400,20,Fld_FrdNam6,lng("Fraud Description 6"));
		// The conform check box and the revenue and refund amounts sit in a column at x 690, to
		// the right of the fraud rows.
		add(690,320,150,20,Fld_Cfm,lng("Conform"));
		add(690,350,150,20,lng("Loss of Revenue"));
		add(690,370,150,20,Fld_AmtRev,lng("Loss of Revenue"));
		add(690,400,150,20,lng("Refund"));
		add(690,420,150,20,Fld_AmtRfd,lng("Refund"));
		
		// This untitled border runs from y 530 with height 250, reaching the 780 page height.
		addTitledBorder(10,530,840,250,"");
		//Penalty
		add(20,560,160,20,lng("Penalty Amount"));
		add(220,560,114,20,lng("Reference"));
		add(620,560,60,20,lng("Date"));
		add(20,580,160,20,Fld_PenAmt,lng("Penalty Amount"));
		add(220,580,360,20,Fld_PenRef,lng("Penalty Reference"));
		add(620,580,110,20,Fdt_PenDat,lng("Penalty Date"));
		//Disputed claim
		add(20,600,160,20,lng("Disputed claim"));
		add(220,600,114,20,lng("Reference"));
		add(220,620,360,20,Fld_DisRef,lng("Disputed Claims Reference"));
		add(620,600,60,20,lng("Date"));
		add(620,620,110,20,Fdt_DisDat,lng("Disputed Claims Date"));	
		//Criteria
		add(20,640,60,20,lng("Criteria"));
		add(20,660,160,20,Fld_Cri1,lng("Criteria 1"));
		add(220,660,160,20,Fld_Cri2,lng("Criteria 2"));
		add(420,660,160,20,Fld_Cri3, lng("Criteria 3"));
		//Information
		add(20,680,100,20,lng("Information"));
		// The information memo is 820 wide and 70 high, the only field taller than one 20-pixel
		// row.
		add(20,700,820,70,Ftx_Inf,lng("Information"));
		
	}

	public void initFacets(){
		D_InspAct doc = (D_InspAct) getDocument();
		DataSet cuo = ds("IDE").ds("CUO");
		String[] value=null;
		// data receives the authorised office codes only when the server returns a non-empty list.
		// Otherwise value stays null and the unrestricted lookups below are used.
		Data data = new Data();
		// restrict the customs office choice to the offices the user is authorized for
		if(cuo.de("COD").isEnabled() && doc.getTransaction() != null) {
			// Event 2578 is sent with an empty DataSet. The call is made only when the office code
			// element is enabled and the document has a transaction.
			TransactionEvent te = getDocument().applyMiddleEvent(2578, new DataSet());
			DataSet ds = te.getResult();
			if(ds != null) {
				// The list is comma-separated. For example, " A1,B2 " trims to "A1,B2" and splits
				// into {"A1", "B2"}. An empty or blank result leaves value null.
				String usrAuthorizedCuos = ds.de("USR_AUTHORIZED_CUOS").getString("").trim();
				if(!usrAuthorizedCuos.equals("")) value =  usrAuthorizedCuos.split(",");
				if(value != null && value.length > 0)
					data.tryToSetContent(value);
			}
		}
		// The restricted models filter UN_CUO_TAB by the codes in data: column 0 keyed on CUO_COD
		// for the code, column 3 keyed on CUO_NAM for the name.
		if(cuo.de("COD").isEnabled() && value != null) {
			addFacetHistorizeRestrictedMultipleData(Fcx_CuoCod, cuo.de("COD"), RestrictComboBoxModelMultipleDataFactory.getComponent(data, doc.htModel("UN_CUO_TAB",0),FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"),"CUO_COD"),
					"CUO_CODNAM", null);
			addFacetHistorizeRestrictedMultipleData(Fld_CuoNam, cuo.de("NAM"), RestrictComboBoxModelMultipleDataFactory.getComponent(data, doc.htModel("UN_CUO_TAB",3),FormatDictionary.getInstance().getLookupFormat("CUO_NAM"),"CUO_NAM"),
					"CUO_NAM", null);
		} else {
			// Without a restriction, both office fields look up the whole UN_CUO_TAB table, using
			// the same columns as the restricted branch.
			addFacetHistorize(Fcx_CuoCod, cuo.de("COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");
			addFacetHistorize(Fld_CuoNam, cuo.de("NAM"), doc.htModel("UN_CUO_TAB", 3), "CUO_NAM");
		}
		// Each text facet takes a format name as its last argument. The declaration fields bound
		// here are disabled in initRules.
		addFacetText(Fld_DecRefYea,ds("SAD").ds("DEC").ds("REF").de("YEA"),"N4");
		addFacetText(Fld_DecRefNbr,ds("SAD").ds("DEC").ds("REF").de("NBR"),"AN17[-/]");
		addFacetText(Fld_DecCod, ds("SAD").ds("DEC").de("COD"), "DecCod");
		addFacetText(Fld_DecNam, ds("SAD").ds("DEC").de("NAM"), "AX35");
		addFacetText(Fld_RegSer, ds("SAD").ds("REG").de("SER"), "UN1");
		addFacetText(Fld_RegNbr, ds("SAD").ds("REG").de("NBR"), "X11");
		addFacetDate(Fdt_RegDat, ds("SAD").ds("REG").de("DAT"), "Date");
		addFacetText(Fld_AstSer, ds("SAD").ds("AST").de("SER"), "UN1");
		addFacetText(Fld_AstNbr, ds("SAD").ds("AST").de("NBR"), "X11");
		addFacetDate(Fdt_AstDat, ds("SAD").ds("AST").de("DAT"), "Date");
		addFacetText(Fld_Itm, ds("SAD").de("ITM"),"UN3");
		addFacetText(Fld_Mod, ds("SAD").de("MOD"), "N4");
		// Refund and revenue amounts use the positive-only numeric facet. They are disabled in
		// initRules, so here they only display values.
		addFacetNumericPositive(Fld_AmtRfd, ds("SAD").ds("AMT").de("RFD"),"NMU");
		addFacetNumericPositive(Fld_AmtRev, ds("SAD").ds("AMT").de("REV"), "NMU");
		// All six fraud codes use column 0 of UN_FRD_TAB. DC_InspAct also attaches the shared
		// R_FraudCodes rule to each of these COD elements on DATA_VERIFY.
		addFacetHistorize(Fcx_FrdCod1, ds("FRD").ds("FR1").de("COD"), doc.htModel("UN_FRD_TAB", 0), "FRD_CODNAM");
		addFacetText(Fld_FrdNam1,ds("FRD").ds("FR1").de("NAM"),"AX35");
		addFacetHistorize(Fcx_FrdCod2, ds("FRD").ds("FR2").de("COD"), doc.htModel("UN_FRD_TAB", 0), "FRD_CODNAM");
		addFacetText(Fld_FrdNam2,ds("FRD").ds("FR2").de("NAM"),"AX35");
		addFacetHistorize(Fcx_FrdCod3, ds("FRD").ds("FR3").de("COD"), doc.htModel("UN_FRD_TAB", 0), "FRD_CODNAM");
		addFacetText(Fld_FrdNam3,ds("FRD").ds("FR3").de("NAM"),"AX35");
		addFacetHistorize(Fcx_FrdCod4, ds("FRD").ds("FR4").de("COD"), doc.htModel("UN_FRD_TAB", 0), "FRD_CODNAM");
		addFacetText(Fld_FrdNam4,ds("FRD").ds("FR4").de("NAM"),"AX35");
		addFacetHistorize(Fcx_FrdCod5, ds("FRD").ds("FR5").de("COD"), doc.htModel("UN_FRD_TAB", 0), "FRD_CODNAM");
		addFacetText(Fld_FrdNam5,ds("FRD").ds("FR5").de("NAM"),"AX35");
		addFacetHistorize(Fcx_FrdCod6, ds("FRD").ds("FR6").de("COD"), doc.htModel("UN_FRD_TAB", 0), "FRD_CODNAM");
		addFacetText(Fld_FrdNam6,ds("FRD").ds("FR6").de("NAM"),"AX35");
		// The conform flag and the information memo below are bound to top-level elements rather
		// than to a sub data set.
		addFacetCheckBox(Fld_Cfm,de("CFM"));
		addFacetNumericPositive(Fld_PenAmt,ds("PEN").de("AMT"),"NMU");
		addFacetText(Fld_PenRef,ds("PEN").de("REF"),"AX25");
		addFacetDate(Fdt_PenDat,ds("PEN").de("DAT"),"Date");
		addFacetText(Fld_DisRef, ds("DIS").de("REF"), "AX25");
		addFacetDate(Fdt_DisDat, ds("DIS").de("DAT"), "Date");
		addFacetText(Fld_Cri1, ds("CRI").de("CR1"), "AX17");
		addFacetText(Fld_Cri2, ds("CRI").de("CR2"), "AX17");
		addFacetText(Fld_Cri3, ds("CRI").de("CR3"), "AX17");
		addFacetMemo(Ftx_Inf, de("INF"));
	}

	/**
	 * Only fields are disabled here. The customs office code keeps its enabled state, so the rules
	 * DC_InspAct attaches to IDE/CUO/COD still receive the user's input.
	 */
	public void initRules(){

		//Disable the read-only fields
		Fld_CuoNam.setEnabled(false);
		Fld_DecCod.setEnabled(false);
		Fld_DecNam.setEnabled(false);
		Fld_DecRefYea.setEnabled(false);
		Fld_DecRefNbr.setEnabled(false);
		Fld_AstSer.setEnabled(false);
		Fld_AstNbr.setEnabled(false);
		Fdt_AstDat.setEnabled(false);
		Fld_Mod.setEnabled(false);
		Fld_Itm.setEnabled(false);
		Fld_AmtRev.setEnabled(false);
		Fld_AmtRfd.setEnabled(false);
		// The fraud descriptions are read-only, while their code fields next to them stay
		// editable.
		Fld_FrdNam1.setEnabled(false);
		Fld_FrdNam2.setEnabled(false);
		Fld_FrdNam3.setEnabled(false);
		Fld_FrdNam4.setEnabled(false);
		Fld_FrdNam5.setEnabled(false);
		Fld_FrdNam6.setEnabled(false);

	}	
	
	/**
	 * Looks up s in the "un.asybrk" message set, the same set used by VD_InspAct and VF_InspAct.
	 */
	private static String lng(String s) {
		return IntlObj.createMessage("un.asybrk", s);
	}		
}
