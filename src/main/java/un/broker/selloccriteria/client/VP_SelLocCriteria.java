/*
 * Lays out and binds the single page of the selectivity local criteria document.
 * initVisualControls places labels and fields at fixed coordinates. initFacets binds each field to
 * a document element, choosing for the office code and the administration between a list
 * restricted by server data, a full lookup list or plain text. initRules attaches criteria checks.
 * The restricted lists come from middle events 1029 and 2079, which return the user's authorised
 * values as comma-separated strings.
 */
package un.broker.selloccriteria.client;

import javax.swing.JLabel;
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
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.selloccriteria.C_SelLocCriteria;
import un.broker.selloccriteria.D_SelLocCriteria;
import un.broker.selregcriteria.client.rules.R_CheckCriteria;
import un.kernel.client.FormatDictionary;
import un.kernel.core.KDocument;
import un.kernel.util.CriteriaParserEnvironment;
import un.kernel.util.RuleTextPane;
import un.kernel.util.VisualFacetRuleText;

public class VP_SelLocCriteria extends AWVisualTemplate implements C_SelLocCriteria {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Most input fields are taken from the shared elfFieldPool; the criteria rule text instead
	 * uses its own RuleTextPane with a criteria parser environment.
	 */
	private transient ElfField Fcx_CuoCod = (ElfField) elfFieldPool.getElfField();

	private transient ElfField Fcx_CuoNam = (ElfField) elfFieldPool.getElfField();

	private transient ElfField Fcx_CriCod = (ElfField) elfFieldPool.getElfField();

	private transient ElfField Fld_BegDate = (ElfField) elfFieldPool.getElfField();

	private transient ElfField Fld_CriDocl = (ElfField) elfFieldPool.getElfField();

	private transient ElfField Fld_ExpFlg = (ElfField) elfFieldPool.getElfField();

	private transient ElfField Fld_CriDoc = (ElfField) elfFieldPool.getElfField();

	private transient RuleTextPane Fld_CriRul = new RuleTextPane(new CriteriaParserEnvironment());

	private transient ElfField Fld_EndDate = (ElfField) elfFieldPool.getElfField();

	private transient ElfField Fld_ImpFlg = (ElfField) elfFieldPool.getElfField();

	private transient ElfField Fld_Adm = (ElfField) elfFieldPool.getElfField();
	
	/**
	 * Set by initAdminData: both flags become true when the user may use any administration, only
	 * flgAdmin when a list is returned; with both false the administration controls are hidden.
	 */
	private boolean flgSuperAdmin = false ;
	
	private boolean flgAdmin = false ;

	/**
	 * The user's authorised administration codes; filled only when a non-empty list comes back,
	 * and used for the restricted administration list.
	 */
	private DataSet adminData = null ;

	/**
	 * Kept as a field so initFacets can hide it along with the administration field.
	 */
	private transient JLabel jAdmin = new JLabel(lng("Administration"));
	
	public VP_SelLocCriteria() {
		super("asybrk", 675, 675);
		initVisualControlsI18n();
	}
	
	public void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 675, 24, lng("Selectivity Local Criteria"));
		addTitledBorder(10, 60, 650, 570, "");
		
		add(20, 80, 110, 20, lng("Office"));
		add(20, 120, 110, 20, lng("Code"));
		add(290, 120, 100, 20, jAdmin);
		add(20, 160, 100, 20, lng("Valid from"));
		add(183, 200, 75, 20, lng("Export"));
		add(20, 200, 121, 20, lng("Criteria for"));
		add(20, 240, 168, 20, lng("Documentation"));
		add(20, 420, 162, 20, lng("Criteria"));
		add(300, 200, 100, 20, lng("Import"));
		add(130, 80, 70, 20, this.Fcx_CuoCod, lng("Office code"));
		add(210, 80, 250, 20, this.Fcx_CuoNam, lng("Office name"));

		add(130, 120, 139, 20, this.Fcx_CriCod, lng("Code"));
		add(420, 120, 100, 20, this.Fld_Adm, lng("Administration"));
		add(130, 160, 100, 20, this.Fld_BegDate, lng("Begining date"));
		add(290, 160, 100, 20, this.Fld_EndDate, lng("End Date"));
		add(150, 200, 20, 20, this.Fld_ExpFlg, lng("Export flag"));
		add(270, 200, 20, 20, this.Fld_ImpFlg, lng("Import flag"));
		add(20, 280, 570, 120, this.Fld_CriDoc, lng("Documentation for criteria"));
		// The rule text pane is wrapped in a scroll pane and placed directly with setBounds, not
		// through the labelled add helpers.
		JScrollPane sp = new JScrollPane(this.Fld_CriRul);
		sp.setBounds(20, (420 + 100), 570, 120);
		sp.setFocusable(false);
		this.Fld_CriRul.setToolTipText(lng("Criteria"));
		add(sp);
	}

	public void initFacets() {
		D_SelLocCriteria doc = (D_SelLocCriteria) getDocument();
		String[] value = null ;
		Data data = new Data();
		// The authorised office list is fetched only when the code is editable and a transaction
		// exists; otherwise value stays null and the full or plain-text binding below is used.
		if (ds("CUO").de("COD").isEnabled() && (doc.getTransaction() != null)) {
			TransactionEvent te = getDocument().applyMiddleEvent(1029, new DataSet());
			DataSet result = te.getResult();
			if (result != null) {
				String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
				// The list is split on commas without trimming the pieces; for example "A,B"
				// yields two entries, while an empty string leaves value null.
				if (!usrAuthorizedCuos.equals(""))	value = usrAuthorizedCuos.split(",");
				if ((value != null) && (value.length > 0)) {
					data.tryToSetContent(value);  // add values to be displayed in the controlled list									
				}
			}
		}
		
		// In the restricted case both combos are limited to the returned office codes; the code
		// list uses the CUO_CODNAM format and the name list uses CUO_NAM.
		if (ds("CUO").de("COD").isEnabled() && (value != null)) {
			addFacetHistorizeRestrictedMultipleData(this.Fcx_CuoCod, ds("CUO").de("COD"), 
					RestrictComboBoxModelMultipleDataFactory.getComponent(
							data, 
							DHMMapManager.getModel(doc, "UN_CUO_TAB", 0),
							FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM") 
							, "CUO_COD"
							), 
					"CUO_CODNAM", null);
			addFacetHistorizeRestrictedMultipleData(this.Fcx_CuoNam, ds("CUO").de("NAM"),
					RestrictComboBoxModelMultipleDataFactory.getComponent(
							data, 
							DHMMapManager.getModel(doc, "UN_CUO_TAB", 3),
							FormatDictionary.getInstance().getLookupFormat("CUO_NAM")
							,"CUO_NAM"
							), 
					"CUO_NAM", null);
		} else if (ds("CUO").de("COD").isEnabled()) {
			addFacetHistorize(this.Fcx_CuoCod, ds("CUO").de("COD"), 
					DHMMapManager.getModel(doc, "UN_CUO_TAB", 0),
					"CUO_CODNAM");
			addFacetHistorize(this.Fcx_CuoNam, ds("CUO").de("NAM"),
					DHMMapManager.getModel(doc, "UN_CUO_TAB", 3), "CUO_NAM");
		} else {
			addFacetText(this.Fcx_CuoCod, ds("CUO").de("COD"), "UN5");
			addFacetText(this.Fcx_CuoNam, ds("CUO").de("NAM"), "X35");
		}
		addFacetText(this.Fcx_CriCod, doc.de("COD"), "UN17");
		
		String restricted1 = "ADM_COD * 75; ADM_NAM 320";
		// Must run before the checks below, since it sets flgAdmin, flgSuperAdmin and adminData.
		initAdminData() ;
		if (flgAdmin) {
			if (de("ADM").isEnabled()) {
				// A super administrator picks from the whole UN_ADM_TAB list; others pick only
				// from adminData, shown with the restricted1 format.
				if (flgSuperAdmin) {
					addFacetHistorize(this.Fld_Adm, doc.de("ADM"), 
							DHMMapManager.getModel(doc, "UN_ADM_TAB", 0) , "ADM_CODNAM");
				} else {
					addFacetHistorizeRestrictedMultipleData(this.Fld_Adm, doc.de("ADM"), 
							RestrictComboBoxModelMultipleDataFactory.getComponent(
									adminData, 
									DHMMapManager.getModel(doc, "UN_ADM_TAB", 0),
									FormatDictionary.getInstance().getLookupFormat(restricted1)
									,"ADM_COD"
									), 
							restricted1, null);
				}
			} else {
				// A disabled ADM field still shows its value as text.
				addFacetText(this.Fld_Adm, de("ADM"), "UN5");
			}
		} else {
			jAdmin.setVisible(false) ;
			Fld_Adm.setVisible(false) ;
		}
		
		addFacetDate(this.Fld_BegDate, doc.ds("DAT").de("BEG"), "Date");
		addFacetDate(this.Fld_EndDate, doc.ds("DAT").de("END"), "Date");
		addFacetCheckBox(this.Fld_ExpFlg, doc.de("EXP"));
		addFacetCheckBox(this.Fld_ImpFlg, doc.de("IMP"));

		addFacetMemo(this.Fld_CriDoc, doc.de("DOC"));

		// CRI is bound to the rule text pane through a custom facet rather than a standard field
		// helper.
		VisualFacet facet = new VisualFacetRuleText(doc.de("CRI"), this.Fld_CriRul);
		addVisualFacet(facet);
	}

	public void initRules() {
		D_SelLocCriteria doc = (D_SelLocCriteria) getDocument();

		// R_CheckCriteria runs both while the text is changing and at verify, with a separate
		// instance on the same pane for each.
		doc.de("CRI").addRule(new R_CheckCriteria(this.Fld_CriRul), KernelEventConstants.DATA_CHANGING);
		doc.de("CRI").addRule(new R_CheckCriteria(this.Fld_CriRul), KernelEventConstants.DATA_VERIFY);
		
		// The office name field is disabled, so users cannot edit it directly.
		Fcx_CuoNam.setEnabled(false);
	}
	
    private void initAdminData() {
    	Object obj =  getDocument() ;
    	if ((obj != null) && (obj instanceof KDocument)) {
    		// With no started operation the flags keep their defaults, so initFacets hides the
    		// administration controls.
    		if (((KDocument) obj).getStartedOperation() == null) return ;
    		TransactionEvent te = getDocument().applyMiddleEvent(2079, new DataSet());
    		DataSet result = te.getResult();
    		String[] value = null ;
    		if (result != null) {
    			String usrAuthorizedAdm = result.de("USR_AUTHORIZED_ADM").getString("").trim();
    			// Example: "all" or "ALL" grants every administration; "X1,X2" sets only flgAdmin
    			// and stores two codes; an empty string sets nothing.
    			if (usrAuthorizedAdm.equalsIgnoreCase("ALL")) {
    				flgSuperAdmin = true ;
    				flgAdmin = true ;
    			} else {
    				if (!usrAuthorizedAdm.equals(""))	value = usrAuthorizedAdm.split(",");
    				if ((value != null) && (value.length > 0)) {
    					flgAdmin = true ;
    					adminData = new DataSet();
    					adminData.tryToSetContent(value);  // add values to be displayed in the controlled list									
    				}
    			}
    		}
    	}
	}

	private static String lng(String property)	{
		return IntlObj.createMessage("un.asybrk", property); 
	}
}
