/*
 * Builds a fixed-layout Swing screen for a declaration document. It shows read-only identification
 * fields, editable supplier and value declaration reference fields, and a list of scanned invoice
 * files with editable properties for each file. initVisualControls places labels and fields;
 * initFacets binds those fields to data elements of the document and of the attached data set;
 * initRules disables the identification fields and adds verify rules. updateScanList stores the
 * scan list in sc_List and rebinds the code combobox, and later initFacets calls reuse that stored
 * list. File rows in the scan list get a code combobox, a plain invoice number and a calendar
 * date, with dates stored as millisecond strings.
 */
package un.broker.asysad.client;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import so.ems.client.facet.DefaultPropertyColumn;
import so.ems.client.facet.DefaultPropertyModel;
import so.ems.client.facet.PropertyColumnWithVisualFacet;
import so.ems.client.facet.VisualFacetBuilder;
import so.ems.client.facet.VisualFacetEMS;
import so.ems.client.facet.property.CellValidator;
import so.ems.client.facet.property.ValueConvertor;
import so.ems.client.facet.property.convertor.StringConvertor;
import so.ems.convertor.BigInt2BytesConvertor;
import so.i18n.IntlObj;
import so.kernel.client.FormatDictionary;
import so.kernel.client.KLookupModel;
import so.kernel.client.elf.ElfField;
import so.kernel.client.swing.model.HistorizeComboBoxTableViewModel;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.VisualFacetEditableCalendarChooser;
import so.kernel.core.client.facets.VisualFacetJEditableComboBoxAdvanced;
import so.kernel.core.ht.DefaultHistorizeModel;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KPopupBox;
import so.swing.filelist.KFileFilter;
import so.swing.filelist.KFileList;

import un.adtcommons.client.ems.ScanFileFilter;
import un.adtcommons.client.swing.models.RestrictHTComboBoxModelMultipleData;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_Invoice;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_ChkValDecForm;
import un.broker.asysad.sadUtil;

public class VP_Invoice extends AWVisualTemplate {
   /**
    * Supplier fields, bound in initFacets to elements under INV/SPL of the attached data set;
    * initRules leaves them editable.
    */
   private transient ElfField fld_spl_nam = elfFieldPool.getElfField();
    private transient ElfField fld_spl_ad1 = elfFieldPool.getElfField();
    private transient ElfField Fcx_spl_ctyNam = elfFieldPool.getElfField();
    private transient ElfField fld_spl_cit = elfFieldPool.getElfField();
    private transient ElfField Fcx_spl_cty = elfFieldPool.getElfField();
    private transient ElfField fld_spl_zip = elfFieldPool.getElfField();
    private transient ElfField fld_spl_tel = elfFieldPool.getElfField();
    private transient ElfField fld_spl_fax = elfFieldPool.getElfField();
    private transient ElfField fld_spl_eml = elfFieldPool.getElfField();

    /**
     * Declaration identification fields bound to the document itself; initRules disables every one
     * of them, so they only display values.
     */
    private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
    private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
    private transient ElfField Fld_Model = elfFieldPool.getElfField();
    private transient ElfField Fld_Regime = elfFieldPool.getElfField();
    private transient ElfField Fld_RegYear = elfFieldPool.getElfField();
    private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
    private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
    private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
    private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_RegDat = elfFieldPool.getElfField();
    private transient ElfField Fld_AssYea = elfFieldPool.getElfField();
    private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
    private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
    private transient ElfField Fcx_Att_Cod = elfFieldPool.getElfField();
    private transient ElfField Fld_Att_Ref = elfFieldPool.getElfField();
    private transient ElfField Fld_Att_Nam = elfFieldPool.getElfField();
    public static transient KButton  Btn_Inv;
    /**
     * Value declaration reference fields; initRules attaches an R_ChkValDecForm rule to the data
     * elements behind both of them.
     */
    private transient ElfField Fld_VDFDate = elfFieldPool.getElfField();
    private transient ElfField Fld_VDFRef = elfFieldPool.getElfField();
    
    /**
     * Assigned inside initVisualControls when the View button is created, so it is null before
     * that method runs.
     */
    private transient KButton Btn_add = null;
    
    
    /** Liste de Scan */
    private transient KFileList scanFileList = new KFileList();
    
    /**
     * Lookup format without a language suffix, read by ATDFacetBuilder for the popup size, the
     * column widths and the maximum text length of the file-list code column.
     */
    transient KLookupModel atd_model = FormatDictionary
						.getInstance()
						.getLookupFormat(
								"ATD_CODNAM");
    
    private transient KButton Btn_addSup = null; 
  	/**
  	 * Shared by every property model this class builds; it holds no state.
  	 */
  	private static final ValueConvertor DATE_VAL_CONVERTOR = new DateValConvertor();
  	/**
  	 * Default-locale date-time format, used only by DateCellValidator to test whether a string
  	 * parses as a date.
  	 */
  	private static final DateFormat DATE_FORMATTER = DateFormat.getDateTimeInstance();

    public VP_Invoice() {
        // Initialise le template
        super("asybrk.SAD", 980, 925);

        // Initialisation les labels
        initVisualControlsI18n();
    }

    /**
     * Labels and their fields are given matching y values so each label sits on the same row as
     * the field it names.
     */
    public void initVisualControls() {
        // Titre du document
        addTitleStripeAndFlag(0, 0, 1200, 25, lng("SAD") + " - " + lng("Scanned Invoice(s)") );

        addTitledBorder(5, 210, 915, 285, "Supplier's Information");
        
        add(20, 60, 100, 20, lng("Customs Office"));
        add(30, 121, 41, 20, lng("Model"));
        
        add(380, 80, 171, 20, lng("Identification of the declaration"));
        add(390, 120, 160, 20, lng("Declarant reference"));
        
        add(120, 120, 116, 20, lng("Customs reference"));
        add(570, 120, 134, 20, lng("Assessment reference"));

        add(120, 60, 41, 20, Fcx_OffCod, lng("Office Code"));
        add(170, 60, 150, 20, Fcx_OffNam, lng("Office Name"));
        add(20, 140, 30, 20, Fld_Model, lng("Model of Declaration"));
        add(100, 140, 30, 20, Fld_RegYear, lng("Registration Year"));
        add(55, 140, 15, 20, Fld_Regime, lng("General Regime"));
        add(380, 140, 30, 20, Fld_DecYea, lng("Declarant reference Year"));
        add(420, 140, 100, 20, Fld_DecRef, lng("Declarant reference number"));
        add(140, 140, 15, 20, Fld_RegSer, lng("Registration serial"));
        add(160, 140, 100, 20, Fld_RegNbr, lng("Registration number"));
        add(270, 140, 80, 20, Fld_RegDat, lng("Registration Date"));
        add(560, 140, 30, 20, Fld_AssYea, lng("Assessment Year"));
        add(600, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
        add(620, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
        add(730, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
          
         // These two labels use y values 327 and 357, the same values used for Fld_VDFRef and
         // Fld_VDFDate at the end of this method, so each label lines up with its field.
         add(615, 505-178, 235, 24, lng("Value Declaration Form Details"));
         add(615, 505-148, 92, 24, lng("Reg. Number")); 
        add(615, 505-118, 92, 24, lng("Reg. Date"));
        
        // Fournisseur
       int     adjust = -20;
        // Supplier rows start at 505 - 240 - 20 = 245 and step down 30 per row: country code 275,
        // country name 305, city 335, street 365, zip 395, tel 425, fax 455. Each field below
        // reuses the y of its label.
        add(40, 505-240+adjust, 210, 24, lng("Supplier's Name .............................................................................."));
     
        add(40, 505-210+adjust, 210, 24, lng("Supplier Country Code........................................................................."));
        add(40, 505-180+adjust, 210, 24, lng("Supplier Country Name........................................................................."));
        add(40, 505-150+adjust, 210, 24, lng("City ........................................................................................."));
        add(40, 505-120+adjust, 210, 24, lng("Street ......................................................................................."));
        add(40, 505-90+adjust, 210, 24, lng("Zip Code ....................................................................................."));
        add(40, 505-60+adjust, 210, 24, lng("Tel .........................................................................................."));
        add(40, 505-30+adjust, 210, 24, lng("Fax .........................................................................................."));
        
        add(255, 505-210+adjust, 280, 20, Fcx_spl_cty, lng("Country Code"));
        add(255, 505-240+adjust, 280, 20, fld_spl_nam, lng("Supplier's Name"));
        add(255, 505-180+adjust, 280, 20, Fcx_spl_ctyNam, lng("Country Name"));
        add(255, 505-150+adjust, 280, 20, fld_spl_cit, lng("City"));
        add(255, 505-120+adjust, 280, 20, fld_spl_ad1, lng("Street"));
        add(255, 505-90+adjust, 280, 20, fld_spl_zip, lng("Zip Code"));
        add(255, 505-60+adjust, 280, 20, fld_spl_tel, lng("Telephone"));
        add(255, 505-30+adjust, 280, 20, fld_spl_fax, lng("Fax"));
        
         // Mettre  le bouton
        add(Btn_add = new KButton("View", lng("View Declaration form")) {
            private static final long serialVersionUID = 1L;
            // Fires a KernelEvent with id 17580 on the owning document, with the document as
            // source; the button does nothing else on this screen.
            public void actionPerformed(ActionEvent e) {
                D_asysad doc = (D_asysad) VP_Invoice.this.getDocument();
                doc.fire(new KernelEvent(doc, 17580));
            }
        });
         // Moves the button to x 848, y 384, three pixels above the Reg. Date label row at 387.
         Btn_add.setLocation(848, 505-121);
        
		addTitledBorder(5, 497, 915, 300, "Scanned Invoice(s)");
		// The file list is added as a plain component, so its bounds are set directly instead of
		// through the labelled add overloads.
		scanFileList.setBounds(20, 600, 880, 200);
		add(scanFileList);  
	
		add(785, 505-178, 100, 20, Fld_VDFRef, lng("Value Declaration reference number"));
		add(785, 505-148, 100, 20, Fld_VDFDate, lng("Value Declaration reference date"));


    }

    /**
     * The language comes from the visual document's locale when set, otherwise from this
     * component's locale. Element 1 of the returned indexes is appended to lookup format names,
     * giving for example "ATD_CODNAM" + index_.
     */
    public void initFacets() {
        D_asysad sad = (D_asysad) getDocument();
        DataSet supplier = getAttachedDataSet();
        VD_asysad vd = (VD_asysad) getVisualDocument();
        String lng = vd.locale==null? this.getLocale().getLanguage() :vd.locale;
        Object[] indexes = sadUtil.getLngIndexes(sad, lng);
        String index_ = (String) indexes[1];

        // Identification facets read from the declaration document, while the supplier and scan
        // facets below read from the attached data set.
        addFacetText(Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
        addFacetText(Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");
        addFacetText(Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
        addFacetText(Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");
        addFacetText(Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");
        addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UX11");
        addFacetText(Fld_RegYear, sad.ds("AST").de("RYR"), "N4");
        addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
        addFacetText(Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");
        addFacetDate(Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"), "Date");
        addFacetText(Fld_AssYea, sad.ds("AST").de("AYR"), "N4");
        addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
        addFacetText(Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");
        addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");

        addFacetText(fld_spl_nam, supplier.ds("INV").ds("SPL").de("NAM"), "UX35");
        // Both country facets use the same reference key with index 3 and index 0 and write to
        // different elements, AD2 and CTY.
        addFacetHistorize(Fcx_spl_ctyNam, supplier.ds("INV").ds("SPL").de("AD2"), DHMMapManager.htI18n(sad, "UN_CTY_TAB", 3), "CTY_NAM");
        addFacetHistorize(Fcx_spl_cty, supplier.ds("INV").ds("SPL").de("CTY"), DHMMapManager.htI18n(sad, "UN_CTY_TAB", 0), "CTY_CODNAM");
        addFacetText(fld_spl_cit, supplier.ds("INV").ds("SPL").de("CIT"), "UX35");
        addFacetText(fld_spl_ad1, supplier.ds("INV").ds("SPL").de("ADD"), "UX35");
        addFacetText(fld_spl_zip, supplier.ds("INV").ds("SPL").de("ZIP"), "UX35");
        addFacetText(fld_spl_tel, supplier.ds("INV").ds("SPL").de("TEL"), "N13");
        addFacetText(fld_spl_fax, supplier.ds("INV").ds("SPL").de("FAX"), "N13");
      
    	addFacetText(Fld_VDFRef, supplier.ds("VDF").ds("REF").de("NBR"), "N11");

    	 addFacetDate(Fld_VDFDate, supplier.ds("VDF").ds("REF").de("DAT"), "Date");
   
    	 // itm is the same attached data set as supplier; the separate name only groups the scan
    	 // facets.
    	 DataSet itm = this.getAttachedDataSet();
    	Data data = new Data();
    	      // The restricted model is used only when the SCAN1 code element is enabled and
    	      // updateScanList has stored a list. sc_List stays null until then, so earlier calls
    	      // take the full historized lookup in the else branch.
    	      if (itm.ds("SCAN1").de("COD").isEnabled() && sc_List != null) {
    	        data = new Data();
    	       data.tryToSetContent(sc_List);
    	       addFacetHistorizeRestrictedMultipleData(
    	                Fcx_Att_Cod,
    	                itm.ds("SCAN1").de("COD"),
    	                new RestrictHTComboBoxModelMultipleData(data, DHMMapManager.htI18n(sad, "UN_ATD_TAB", 0), FormatDictionary.getInstance().getLookupFormat("ATD_CODNAM" + index_), "ATD_COD"),
    	                "ATD_CODNAM" + index_, null);
    	      }else{
    	         addFacetHistorize(Fcx_Att_Cod, itm.ds("SCAN1").de("COD"), DHMMapManager.htI18n(sad, "UN_ATD_TAB", 0), "ATD_CODNAM" + index_);
    	    }


    	addFacetText(Fld_Att_Nam, itm.ds("SCAN1").de("NAM"), "X70");

    	// Binds the FLP11 element to the scan file list, with the property columns built by
    	// createPModel.
    	addPropEMSFacet(supplier.de("FLP11"), scanFileList);
		
       
    }

 

	/**
	 * Besides disabling the identification fields, this adds two verify rules to every numbered
	 * SUPL sub-document of the declaration.
	 */
	public void initRules() {
        D_asysad sad = (D_asysad) getDocument();

        Fcx_OffCod.setEnabled(false);
        Fcx_OffNam.setEnabled(false);
        Fld_Model.setEnabled(false);
        Fld_Regime.setEnabled(false);
        Fld_DecYea.setEnabled(false);
        Fld_DecRef.setEnabled(false);
        Fld_RegYear.setEnabled(false);
        Fld_RegSer.setEnabled(false);
        Fld_RegNbr.setEnabled(false);
        Fld_RegDat.setEnabled(false);
        Fld_AssYea.setEnabled(false);
        Fld_AssSer.setEnabled(false);
        Fld_AssNbr.setEnabled(false);
        Fld_AssDat.setEnabled(false);

        // Objet courant
        VD_asysad vd = (VD_asysad) getVisualDocument();
        
        KNumberedSubDataSet itm_sds1 = (KNumberedSubDataSet)sad.ds("SUPL");
        // Sub-documents are numbered from 1 to countDocuments inclusive; with no sub-documents the
        // loop body never runs and no rules are added.
        for(int j=1;j<=itm_sds1.countDocuments();j++){
        	// Casting through Object lets this compile whatever at returns; at runtime it throws
        	// ClassCastException if the element is not a DS_Invoice.
        	DS_Invoice itm = (DS_Invoice)(Object)itm_sds1.at(j);

        // Ajouter Les Rules
        itm.ds("VDF").ds("REF").de("DAT").addRule(new R_ChkValDecForm(sad, vd), KernelEventConstants.DATA_VERIFY);
        // The date and number elements each get their own R_ChkValDecForm instance, both fired on
        // DATA_VERIFY.
        itm.ds("VDF").ds("REF").de("NBR").addRule(new R_ChkValDecForm(sad, vd), KernelEventConstants.DATA_VERIFY);
        }
	}

	/**
	 * Builds a fresh property model and a ScanFileFilter for each call. The empty button array
	 * means no KFileList buttons are requested for the facet.
	 */
	protected void addPropEMSFacet(DataField field, KFileList fileList) {
		DefaultPropertyModel propertyModel = createPModel();

		KFileFilter fileFilter = new ScanFileFilter();

		VisualFacetEMS propFacet = new VisualFacetEMS(this, field, fileList,
				BigInt2BytesConvertor.INSTANCE, fileFilter, false, false, propertyModel,
				new KFileList.Buttons[] {});


		addVisualFacet(propFacet);
	}

	/**
	 * Creating the model and filling its columns are separate steps, so a subclass can override
	 * initPModel alone and keep this creation step.
	 */
	protected DefaultPropertyModel createPModel() {
		DefaultPropertyModel propertyModel = new DefaultPropertyModel();

		initPModel(propertyModel);

		return propertyModel;
	}

	/**
	 * Column order is code, invoice number, invoice date, then the file name and progress columns.
	 * ATDFacetBuilder reads the document when it is constructed here, so getDocument must already
	 * return a D_asysad.
	 */
	protected void initPModel(DefaultPropertyModel propertyModel) {
		PropertyColumnWithVisualFacet columATD = new PropertyColumnWithVisualFacet(
				"Code", "Code", null, StringConvertor.getInstance(),
				new ATDFacetBuilder(this));

		// The invoice number column has no facet builder, so it is edited as a plain string.
		DefaultPropertyColumn columNAM = new DefaultPropertyColumn(
				"InvoiceNumber.", "Invoice number", null, StringConvertor
						.getInstance());

		// Dates go through DATE_VAL_CONVERTOR, which stores them as millisecond strings, and are
		// edited with the calendar facet from DATE_VF_BUILDER.
		PropertyColumnWithVisualFacet columDAT = new PropertyColumnWithVisualFacet(
				"DAT", "Invoice date", (IntlObj) null, DATE_VAL_CONVERTOR,
				DATE_VF_BUILDER);

		propertyModel.addColumn(columATD);

		propertyModel.addColumn(columNAM);
		
		propertyModel.addColumn(columDAT);

		

		propertyModel.addFileNameColumn();
		propertyModel.addProgressColumn();
	}

	/**
	 * Captures the reference table and the lookup model once, when the property model is built,
	 * and reuses them for every row's combobox.
	 */
	private static class ATDFacetBuilder implements VisualFacetBuilder<KComboBox> {

		private final DefaultHistorizeModel reference;
		private final KLookupModel lookupModel;

		ATDFacetBuilder(VP_Invoice vp) {
			D_asysad doc = (D_asysad) vp.getDocument();
			this.reference = DHMMapManager.htI18n(doc, "UN_ATD_TAB", 0);

			this.lookupModel = vp.atd_model;
		}

		public KComboBox makeComponent() {
			return new KComboBox();
		}

		/**
		 * size() counts lookup columns, used below as the index range for getColWidth. With no
		 * reference table, the combobox holds one entry: the data's content as text, or "n/a" when
		 * the content is null.
		 */
		public AbstractVisualFacet<KComboBox> makeFacet(Data data,KComboBox comboBox) {
			final int maxLen = lookupModel.getFieldLength();			

			ComboBoxModel model;

			final VisualFacetJEditableComboBoxAdvanced<KComboBox> facet;

			// Only the multi-column branch sizes the popup (lookup width by 100), sets each column
			// range to that column's width and shows a table in the popup. The single-column
			// branch just sets the model.
			if (lookupModel.size() > 1) {

				if (reference == null) {
					final String[] str = new String[1];
					
					if (data.getContent() != null) {
						str[0] = data.getContent().toString();
					} else {
						str[0] = "n/a";
					}
					
					model = new DefaultComboBoxModel<String>(str);
					comboBox.setModel(model);
				} else {
					model = new HistorizeComboBoxTableViewModel(reference,lookupModel);
					
					comboBox.setModel(model);
					comboBox.setPreferredPopupSize(new Dimension(lookupModel.getWidth(),100));
					for (int i = 0; i < lookupModel.size(); i++) {
						comboBox.setRangeAt(i, lookupModel.getColWidth(i),lookupModel.getColWidth(i));
					}
					comboBox.setTableViewInPopup(true);					
				}

				facet = new VisualFacetJEditableComboBoxAdvanced<KComboBox>(data, comboBox);
			} else {
				if (reference == null) {
					final String[] str = new String[1];
					
					if (data.getContent() != null) {
						str[0] = data.getContent().toString();
					} else {
						str[0] = "n/a";
					}
					
					DefaultComboBoxModel<String> defaultModel = new DefaultComboBoxModel<String>(str);					
					comboBox.setModel(defaultModel);
				} else {
					HistorizeComboBoxTableViewModel histModel = new HistorizeComboBoxTableViewModel(reference,lookupModel);
					
					comboBox.setModel(histModel);
				}
				facet = new VisualFacetJEditableComboBoxAdvanced<KComboBox>(data, comboBox);
			}			
			
			// Applied in every branch, so typed text is capped at the lookup field length
			// whichever model was chosen.
			facet.setMaxLen(maxLen);			

			return facet;

		}
	}
	
	
	// Getteurs

    /**
     * @return la liste de scan
     */
    public KFileList getScanDocMedia() {
        // Returns the same list instance that initVisualControls added to the screen and
        // initFacets bound to FLP11.
        return this.scanFileList;
    }  
    /**
     * @return kFileList
     */
    private KFileList getSadFileListPanel() {
        return scanFileList;
    }
    
    /**
     * Mettre à jour la liste de scan
     * @param scan_List
     */
    public void updateScanList(String[] scan_List) {
    	// Stores the array in sc_List so later initFacets calls use the restricted model, then
    	// wraps it in a Data and rebinds the code combobox right away. Unlike initFacets, this
    	// rebinding does not check whether the SCAN1 code element is enabled.
    	D_asysad sad = (D_asysad) getDocument();
        VD_asysad vd = (VD_asysad) getVisualDocument();
        DataSet itm = this.getAttachedDataSet();
        String lng = vd.locale==null? this.getLocale().getLanguage() :vd.locale;
        Object[] indexes = sadUtil.getLngIndexes(sad, lng);
        String index_ = (String) indexes[1];
       
        this.sc_List = scan_List;
 	       Data data = new Data();
 	       data.tryToSetContent(sc_List);

	       addFacetHistorizeRestrictedMultipleData(
	                Fcx_Att_Cod,
	                itm.ds("SCAN1").de("COD"),
	                new RestrictHTComboBoxModelMultipleData(data, DHMMapManager.htI18n(sad, "UN_ATD_TAB", 0), FormatDictionary.getInstance().getLookupFormat("ATD_CODNAM"+ "" + ""), "ATD_COD"),
	                "ATD_CODNAM" + "" + "", null
	        );
    }

    

	/**
	 * One builder instance serves every property model; it holds no state and makes a new
	 * component and facet on each call.
	 */
	private static final VisualFacetBuilder<?> DATE_VF_BUILDER = new DateFacetBuilder();

	private static class DateFacetBuilder implements VisualFacetBuilder<KPopupBox> {

		public KPopupBox makeComponent() {
			return new KPopupBox();
		}

		/**
		 * The calendar facet is created with a raw type, so the unchecked conversion to the
		 * generic return type is suppressed.
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public AbstractVisualFacet<KPopupBox> makeFacet(Data data,
				KPopupBox popupBox) {
			// Each call binds a new calendar chooser facet to the given row Data and popup box.
			VisualFacetEditableCalendarChooser facet = new VisualFacetEditableCalendarChooser(
					data, popupBox, 2, -1);
			return facet;
		} 
	}
	
	
	// accessor to I18N
	public static String lng(String property) {
	        // Static so it can be called from instance code and static contexts alike; every key
	        // is looked up under "un.asybrk".
	        return IntlObj.createMessage("un.asybrk", property);	    
	}
	/**
	 * Null until updateScanList runs; initFacets reads it to choose between the restricted and the
	 * full code model.
	 */
	private String[] sc_List;
	/**
	 * Stores a Date as its decimal millisecond count since the epoch. For example, a Date whose
	 * getTime() is 86400000 encodes to "86400000", and decoding that string gives back the same
	 * instant.
	 */
	private static class DateValConvertor implements ValueConvertor {

		public Class<?> getValueClass() {
			return Date.class;
		}

		/**
		 * A null string decodes to null. Text that is not a valid long, including an empty string,
		 * makes Long.parseLong throw NumberFormatException.
		 */
		public Object decode(String encodedString) {

			if (encodedString != null) {
				long time = Long.parseLong(encodedString);
				return new Date(time);
			}

			return null;
		}

		/**
		 * Null and any value that is not a Date both encode to null.
		 */
		public String encode(Object value) {
			if (value != null) {
				if (value instanceof Date) {
					Date date = (Date) value;
					return Long.toString(date.getTime());
				} 
			}

			return null;
		}
	}
    
    // date cell validator
    private static class DateCellValidator implements CellValidator {

		/**
		 * Null is accepted and any value that is not a String is rejected. Empty or
		 * whitespace-only text is rejected before parsing is tried.
		 */
		public boolean validate(Object value) {
			if (value == null) {
				return true;
			} else if (!(value instanceof String)) {
				return false;
			}

			final String s = (String)value;
			
			if (s.isEmpty() || s.trim().isEmpty()) {
				return false;
			}

			// Parses with the shared default-locale date-time format; a ParseException means the
			// text is not a date, so validation fails instead of the exception being thrown.
			try {
				DATE_FORMATTER.parse(s);
				return true;
			} catch (ParseException e) {
				return false;
			}
		}

	}
    
}
