/*
 * A Swing page of the declaration client that shows read-only identification data of a declaration
 * (office, model, registration and assessment references, declarant, item count, barcode) above a
 * list of attached scanned files. initVisualControls places labels and controls at fixed
 * coordinates, initFacets binds each control to a data element of the parent D_asysad document,
 * and initRules disables the fields and may lock the file list. The file list is bound to field
 * FLP1 of one item, and its code column gets a combo box from the inner builder, filled from the
 * UN_ATD_TAB reference model or from the cell's own value. A language change stores the new
 * language on the visual document, drops every facet and reinitialises the page.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import so.ems.client.facet.DefaultPropertyModel;
import so.ems.client.facet.PropertyColumnWithVisualFacet;
import so.ems.client.facet.VisualFacetBuilder;
import so.ems.client.facet.VisualFacetEMS;
import so.ems.client.facet.property.convertor.StringConvertor;
import so.ems.convertor.BigInt2BytesConvertor;
import so.i18n.IntlObj;
import so.kernel.client.KLookupModel;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.VisualFacetJEditableComboBoxAdvanced;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.filelist.KFileFilter;
import so.swing.filelist.KFileList;

import un.adtcommons.client.ems.ScanFileFilter;
import un.adtcommons.client.ems.ScanFileList;
import un.adtcommons.client.swing.models.ComboBoxTableViewModelFactory;
import un.adtcommons.client.swing.models.RestrictHTComboBoxModelMultipleData;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;
import un.kernel.core.HistorizedModelDelegator;
import un.kernel.core.KDocument;

public class VP_ScanDoc extends AWVisualTemplate {

	// Global control variables
	public transient KBarCode Lbl_BarCode = new KBarCode();

	/**
	 * Every field control comes from elfFieldPool at construction. Fcx_Att_Cod is bound only by
	 * updateScanList; the others are bound in initFacets.
	 */
	private transient ElfField Fld_Model = elfFieldPool.getElfField();
	private transient ElfField Fld_Regime = elfFieldPool.getElfField();
	private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
	private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
	private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
	private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
	private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();

	private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
	private transient ElfField Fld_RegYear = elfFieldPool.getElfField();

	private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_RegDat = elfFieldPool.getElfField();
	private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
	private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_PstNum = elfFieldPool.getElfField();
	private transient ElfField Fld_AssYea = elfFieldPool.getElfField();

	private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
	private transient ElfField Fcx_Att_Cod = elfFieldPool.getElfField();
	private transient ElfField Fld_Att_Nam = elfFieldPool.getElfField();
	
	/**
	 * One list instance is shared: initVisualControls places it, initFacets binds it to FLP1,
	 * initRules may make it read-only, and both getters return it.
	 */
	private transient KFileList scanFileList = new ScanFileList();
	
	private transient KButton Btn_add = null;
	// List of scanned documents
	private String sc_List[];

	// True when the attached document reference table is not available
	boolean loaded;

	/**
	 * The width passed here matches the 925-wide title stripe and borders used in the layout.
	 */
	public VP_ScanDoc() {
		super("asybrk.SAD", 925, 800);
		initVisualControlsI18n();
	}

	/**
	 * Creates, initializes, and positions the controls, without any facet
	 */
	public void initVisualControls() {

		// **********************************************************************
		// Part 1 labels and frames
		// **********************************************************************

		// Frames and other stuff
		addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Attached Scanned Documents Page"));

		addTitledBorder(10, 45, 915, 285, "");

		// Identification of the Declaration
		add(410, 46, 430, 33, Lbl_BarCode, lng("Declaration identification, Barcode"));
		// The barcode is configured right after it is added, before initFacets binds it to
		// IDE.BAR.
		setBarcodeProperties(Lbl_BarCode);
		add(20, 60, 100, 20, lng("Customs Office"));
		add(380, 80, 171, 20, lng("Identification of the declaration"));
		add(20, 121, 41, 20, lng("Model"));
		add(100, 120, 160, 20, lng("Customs reference"));

		// Declarant
		add(20, 180, 100, 20, lng("Declarant"));

		add(380, 120, 160, 20, lng("Declarant reference"));
		
		// With PERefPrint set to "Y" the assessment block moves 10 to the left (year at 550
		// instead of 560) to make room for a "/" separator and a post-entry number at 717.
		if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
			add(550, 120, 134, 20, lng("Assessment reference"));
			add(712, 140, 3, 20, "/");
			add(840, 120, 80, 20, lng("Nbr of Items"));
		}
		else {
			add(560, 120, 134, 20, lng("Assessment reference"));
			add(840, 120, 80, 20, lng("Nbr of Items"));
		}

		// **********************************************************************
		// Part 2 facets
		// **********************************************************************

		// Identification of the declaration
		add(20, 80, 41, 20, Fcx_OffCod, lng("Office Code"));
		add(70, 80, 150, 20, Fcx_OffNam, lng("Office Name"));
		add(20, 140, 30, 20, Fld_Model, lng("Model of Declaration"));
		add(60, 140, 10, 20, Fld_Regime, lng("General Regime"));
		add(100, 140, 30, 20, Fld_RegYear, lng("Registration Year"));
		add(140, 140, 15, 20, Fld_RegSer, lng("Registration serial"));
		add(160, 140, 100, 20, Fld_RegNbr, lng("Registration number"));
		add(270, 140, 80, 20, Fld_RegDat, lng("Registration Date"));
		add(380, 140, 30, 20, Fld_DecYea, lng("Declarant reference Year"));
		add(420, 140, 100, 20, Fld_DecRef, lng("Declarant reference number"));

		// Declarant
		add(20, 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
		add(20, 240, 300, 80, Fcx_DecNam, lng("Declarant Name"));

		if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
			add(550, 140, 30, 20, Fld_AssYea, lng("Assessment Year"));
			add(590, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
			add(610, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
			add(717, 140, 18, 20, Fld_PstNum, lng("Post-entry nb."));
			add(739, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
		}
		else {
			add(560, 140, 30, 20, Fld_AssYea, lng("Assessment Year"));
			add(600, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
			add(620, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
			add(730, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
		}

		if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
			add(840, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
		}
		else {
			add(840, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
		}

		// Attached documents
		addTitledBorder(10, 360, 915, 450, "");

		// Filelist for scanned documents
		scanFileList.setBounds(super.calculateNewX(20), super.calculateNewY(380), 900, 300);

		// The file list is given bounds through calculateNewX/Y before it is added, because this
		// add call takes no coordinates.
		add(scanFileList);
	}

	public void initFacets() {

		// reference to parent document
		D_asysad sad = (D_asysad) getDocument();
		VD_asysad vd = (VD_asysad) getVisualDocument();

		// Display nothing if parent document is not yet initialized
		if (sad == null)
			return;

		// Language used for the lookups
		String lng = (vd.locale == null) ? getLocale().getLanguage() : vd.locale;

		// The language is vd.locale when languageChanged has set it, otherwise the page locale's
		// language; sadUtil turns it into indexes for the lookups.
		Object[] indexes = sadUtil.getLngIndexes(sad, lng);

		String index_ = (String) indexes[1];

		// Identify and position the facets
		addFacet(Lbl_BarCode, sad.ds("IDE").de("BAR"));
		// Each call binds a control to a path of nested data sets ending in a data element, with a
		// format string that the facet helpers interpret.
		addFacetText(Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
		addFacetText(Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");
		addFacetText(Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
		addFacetText(Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");
		addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");
		addFacetText(Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");
		addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UX11");
		addFacetText(Fcx_DecCod, sad.ds("DEC").de("COD"), "UX17");
		// The declarant name uses a memo facet so its multi-line area, 80 high, can show several
		// lines.
		addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");
		addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
		addFacetText(Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");
		addFacetDate(Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"), "Date");
		addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
		addFacetText(Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");
		addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");
		// Unlike the other reference parts, the registration and assessment years are read from
		// the AST data set, not from IDE.
		addFacetText(Fld_RegYear, sad.ds("AST").de("RYR"), "N4");
		addFacetText(Fld_AssYea, sad.ds("AST").de("AYR"), "N4");
		addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");
		
		
		// The scanned files live in FLP1 of the entry at(1) of ITM; the cast throws
		// ClassCastException if ITM is not a numbered sub data set.
		addPropEMSFacet( ((KNumberedSubDataSet) sad.ds("ITM")).at(1).de("FLP1"),scanFileList);
		
	}

	/**
	 * Returns the same shared list as getScanDocMedia.
	 */
	private KFileList getSadFileListPanel() {

		return scanFileList;

	}

	/**
	 * Unlike initFacets, this method does not check for a missing document, and it reads vd.locale
	 * directly, so both the document and the visual document must already be set.
	 */
	public void updateScanList(String[] scan_List) {

		// reference to parent document
		D_asysad sad = (D_asysad) getDocument();

		VD_asysad vd = (VD_asysad) getVisualDocument();

		DataSet itm = getAttachedDataSet();

		String lng = (vd.locale == null) ? getLocale().getLanguage() : vd.locale;
		Object[] indexes = sadUtil.getLngIndexes(sad, lng);
		String index_ = (String) indexes[1];

		// The passed array is kept in sc_List and wrapped in a Data object, which becomes the
		// restricting content of the combo model below.
		sc_List = scan_List;

		Data dd= new Data();
		
		dd.tryToSetContent(sc_List);
		
		// The lookup format is chosen per language by suffixing the index, e.g. "ATD_CODNAM"
		// followed by indexes[1]; the combo is built on the UN_ATD_TAB table, the "ATD_COD" key
		// and the given codes.
		addFacetHistorizeRestrictedMultipleData(Fcx_Att_Cod, itm.ds("SCAN").de("COD"),
				new RestrictHTComboBoxModelMultipleData(dd, DHMMapManager.htI18n(sad, "UN_ATD_TAB", 0),
						FormatDictionary.getInstance().getLookupFormat("ATD_CODNAM" + index_), "ATD_COD"),
				"ATD_CODNAM" + index_, null);
		
		
	}

	/**
	 * Define the behavior of the certain controls
	 */
	public void initRules() {
		
		//All field in this view are readonly
		
		Fcx_OffCod.setEnabled(false);
		Fcx_OffNam.setEnabled(false);
		Fld_RegYear.setEnabled(false);
		Fld_AssYea.setEnabled(false);
		Fld_PstNum.setEnabled(false);
		Fld_Model.setEnabled(false);
		Fld_Regime.setEnabled(false);
		Fld_NbrItm.setEnabled(false);
		Fld_DecYea.setEnabled(false);
		Fld_DecRef.setEnabled(false);
		Fcx_DecCod.setEnabled(false);
		Fcx_DecNam.setEnabled(false);
		Fld_RegSer.setEnabled(false);
		Fld_RegNbr.setEnabled(false);
		Fld_RegDat.setEnabled(false);
		Fld_AssSer.setEnabled(false);
		Fld_AssNbr.setEnabled(false);
		Fld_AssDat.setEnabled(false);
		Fld_Att_Nam.setEnabled(false);

		// The document must be set here, since getStartedOperation is called on it without a null
		// check.
		D_asysad doc = (D_asysad) getDocument();
		
		// If already finished remove interaction
		if (doc.getStartedOperation() == null || "Control Results".equals(doc.getStartedOperation().getName())) {

			// The list is locked when no operation has started or the running one is named
			// "Control Results"; in every other case its editability is left unchanged.
			scanFileList.setEditable(false);
		}

	}

	public void languageChanged(Locale l) {
		D_asysad doc = (D_asysad) getDocument();
		VD_asysad vd = (VD_asysad) getVisualDocument();

		// check if document is initialized yet
		if ((vd == null || doc == null)) {
			// Before the page has both its document and visual document, the change is ignored and
			// nothing is reset.
			return;
		} else {
			super.languageChanged(l);
			// The language is stored before reinit so that initFacets, run again, reads vd.locale
			// and picks the matching lookup index.
			vd.locale = l.getLanguage();
			// Existing facets are removed first so the reinit binds each control once, with
			// lookups in the new language.
			removeAllFacets();
			reinit();
		}

	}

	public void intermediateReinit() {
		initVisualPage();
		initVisualControlsI18n();
	}

	/**
	 * Settings are applied to the barCode argument; the local code variable is never read.
	 */
	public void setBarcodeProperties(KBarCode barCode) {

		KBarCode code = this.Lbl_BarCode;

		short bt = 13;
		barCode.setBarCodeType(bt);

		barCode.setTitle("");
		barCode.setCheckCharacter(true);
		barCode.setCode128Set('C');
		barCode.setUPCESytem('1');
		barCode.setBarHeightCM(1.1);
		barCode.setLeftMarginCM(0.1);
		barCode.setTopMarginCM(0.1);
		barCode.setBarCodeForeground(Color.black);
		barCode.setBarCodeBackground(Color.white);
	}

	/**
	 * Every label and tooltip text is resolved through the "un.asybrk" message bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
	
	/**
	 * The facet ties the data field to the list, converting its value with BigInt2BytesConvertor,
	 * showing files through ScanFileFilter and laying out rows by the property model; it gets an
	 * empty button array.
	 */
	protected void addPropEMSFacet(DataField fld, KFileList fileList) {
		DefaultPropertyModel propertyModel = createPModel();

		KFileFilter filter = new ScanFileFilter();
		
		VisualFacetEMS facet = new VisualFacetEMS(this, fld, fileList, BigInt2BytesConvertor.INSTANCE, filter, false, false,
				propertyModel, new KFileList.Buttons[0]);
		
		addVisualFacet(facet);
	}

	/**
	 * createPModel always runs initPModel, so overriding initPModel changes the columns of every
	 * list built here.
	 */
	protected DefaultPropertyModel createPModel() {
		DefaultPropertyModel propertyModel = new DefaultPropertyModel();
		
		initPModel(propertyModel);
		
		return propertyModel;
		
	}
	
	/**
	 * Columns come in this order: code (a combo box made by ATDFacetBuilder), file name, then
	 * progress.
	 */
	protected void initPModel(DefaultPropertyModel pModel) {

		pModel.addColumn(new PropertyColumnWithVisualFacet(
				"Code", "Code", null, StringConvertor.getInstance(),
				new ATDFacetBuilder(this)));
		pModel.addFileNameColumn();
		pModel.addProgressColumn();
		
		
	}
	private class ATDFacetBuilder implements VisualFacetBuilder<KComboBox> {

		private final HistorizedModelDelegator reference;

		private final KLookupModel lookupModel;

		ATDFacetBuilder(VP_ScanDoc vp) {
			
			D_asysad doc = (D_asysad) vp.getDocument();
			
			// The reference model can be null; makeFacet falls back to the cell's own value in
			// that case.
			this.reference = DHMMapManager.getModel(doc, "UN_ATD_TAB", 0);

			// Unlike updateScanList, this format name carries no language index suffix.
			this.lookupModel = FormatDictionary.getInstance().getLookupFormat("ATD_CODNAM");
			
		}

		public KComboBox makeComponent() {
			return new KComboBox();
		}

		@SuppressWarnings("unchecked")
		public AbstractVisualFacet<KComboBox> makeFacet(Data data, KComboBox field) {
			
			// The combo's maximum input length follows the lookup format's field length.
			int maxLen = lookupModel.getFieldLength();

			// loaded is recomputed on every call: true when there is no reference model, or when
			// its document has no snapshot of UN_ATD_TAB (aref or historize, depending on
			// isUsingAref).
			if (reference == null) {
				loaded = true;
			} else if (KDocument.isUsingAref(reference.getDocument())) {
				loaded = (reference.getDocument().getArefHistorizeSO("UN_ATD_TAB")) == null;
			} else {
				loaded = (reference.getDocument().getHistorizeSnapshot("UN_ATD_TAB")) == null;
			}

			// editable in case we have only code or code plus name
			boolean isEditable = lookupModel.size() > 1;

			// More than one lookup column gives a table-style popup; a single column gives a plain
			// list.
			if (isEditable) {
				if (reference == null || loaded) {
					// Without usable reference data the combo gets one entry, the current content
					// as text, or "n/a" when the content is null.
					String[] str = new String[1];

					if (data.getContent() != null) {
						str[0] = data.getContent().toString();
					} else {
						str[0] = "n/a";
					}

					ComboBoxModel model = new DefaultComboBoxModel(str);
					field.setModel(model);
				} else {

					ComboBoxModel model = ComboBoxTableViewModelFactory.getViewModel(reference, lookupModel);

					field.setModel(model);
					field.setPreferredPopupSize(new Dimension(lookupModel.getWidth(), 100));
					// Each popup column gets the same minimum and maximum width as its lookup
					// column.
					for (int i = 0; i < lookupModel.size(); i++) {
						field.setRangeAt(i, lookupModel.getColWidth(i), lookupModel.getColWidth(i));
					}
					field.setTableViewInPopup(true);
				}

			} else {

				// This branch checks only for a missing reference model and does not consult
				// loaded.
				if (reference == null) {
					String[] str = new String[1];

					if (data.getContent() != null) {
						str[0] = data.getContent().toString();
					} else {
						str[0] = "n/a";
					}

					field.setModel(new DefaultComboBoxModel(str));
				} else {

					ComboBoxModel model = ComboBoxTableViewModelFactory.getViewModel(reference, lookupModel);

					field.setModel(model);
				}

			}

			// The facet binds the cell's data to the combo box prepared above.
			VisualFacetJEditableComboBoxAdvanced<KComboBox> facet = new VisualFacetJEditableComboBoxAdvanced<KComboBox>(data, field);

			facet.setMaxLen(maxLen);

			return facet;
		}
	}
	
	/**
	 * Public access to the same list that is bound to FLP1.
	 */
	public KFileList getScanDocMedia(){
		
		
		return scanFileList;
	}

}
