/*
 * Swing page for editing one national selectivity criterion. It places labels and fields at fixed
 * pixel positions, binds each field to a data element of D_SelNatCriteria through facets, and
 * attaches R_CheckCriteria to the criteria text. How the administration field is bound depends on
 * the user's authorised administrations. These come from middle-tier event 2079 in initAdminData,
 * which initFacets calls before binding ADM. Without a started operation that call is skipped, and
 * the administration label and field are hidden.
 */
package un.broker.selnatcriteria.client;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import so.i18n.IntlObj;
import so.kernel.client.KVisualDocument;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.swing.KTextArea;
import so.swing.KTextField;

import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.selnatcriteria.C_SelNatCriteria;
import un.broker.selnatcriteria.D_SelNatCriteria;
import un.broker.selnatcriteria.client.rules.R_CheckCriteria;
import un.kernel.client.FormatDictionary;
import un.kernel.core.KDocument;
import un.kernel.util.CriteriaParserEnvironment;
import un.kernel.util.RuleTextPane;
import un.kernel.util.VisualFacetRuleText;

public class VP_SelNatCriteria extends AWVisualTemplate implements C_SelNatCriteria {
	private static final long serialVersionUID = 1L;
	// Visual Fields and labels
    private transient KTextField Fcx_CriCod =		getKTextField();
    /**
     * The three ElfField instances (two dates and the administration) come from elfFieldPool
     * rather than being created directly.
     */
    private transient ElfField Fld_BegDate =		elfFieldPool.getElfField();
    private transient KTextField Fld_CriDocl =		getKTextField();
    private transient JCheckBox Fld_ExpFlg =		new JCheckBox();
    private transient KTextArea Fld_CriDoc =		new KTextArea();
    private transient RuleTextPane Fld_CriRul =		new RuleTextPane(new CriteriaParserEnvironment());
    private transient ElfField Fld_EndDate =		elfFieldPool.getElfField();
    private transient JCheckBox Fld_ImpFlg =		new JCheckBox();
    private transient ElfField Fld_Adm =			elfFieldPool.getElfField();
    // END OF Fields

	// Administration authorization flags
	private boolean flgSuperAdmin = false;
	/**
	 * Set by initAdminData. flgAdmin is set when at least one administration is authorised, and
	 * flgSuperAdmin is set as well when the value is ALL.
	 */
	private boolean flgAdmin = false;
	/**
	 * Authorised administration codes for the restricted combo box. Stays null for super admins
	 * and for users with no codes.
	 */
	private DataSet adminData = null;
	/**
	 * Built in the constructor so initFacets can hide it when flgAdmin is false.
	 */
	private JLabel jAdmin = null;

	/** Constructs a new instance of this page. */
    public VP_SelNatCriteria() {
        // The page is 675 by 665 pixels, and the title stripe in initVisualControls spans the full
        // 675 width.
        super("asybrk", 675, 665);
        jAdmin = new JLabel(lng("Administration"));
        initVisualControlsI18n();
    } // END OF C'tor

    /** Initialization of Visual controls. */
    public void initVisualControls() {
        addTitleStripeAndFlag(0, 0, 675, 24, lng("Selectivity National Criteria"));
        addTitledBorder(10, 60, 600, 520, "");

        add(20, 80, 110, 20, lng("Code"));
        add(290, 80, 100, 20, jAdmin);
        add(20, 120, 100, 20, lng("Valid from"));
        add(183, 160, 75, 20, lng("Export"));
        add(20, 160, 121, 20, lng("Criteria for"));
        add(20, 200, 168, 20, lng("Documentation"));
        add(20, 380, 162, 20, lng("Criteria"));
        add(300, 160, 100, 20, lng("Import"));

        add(130, 80, 139, 20, Fcx_CriCod, lng("Code"));
        add(410, 80, 100, 20, Fld_Adm, lng("Administration"));
        add(130, 120, 100, 20, Fld_BegDate, lng("Begining date"));
        add(290, 120, 100, 20, Fld_EndDate, lng("End Date"));
        add(150, 160, 20, 20, Fld_ExpFlg, lng("Export flag"));
        add(270, 160, 20, 20, Fld_ImpFlg, lng("Import flag"));
        add(20, 240, 570, 120, Fld_CriDoc, lng("Documentation for criteria"));

        // The rule pane sits inside a 570 by 120 scroll pane at y 480. setFocusable(false) keeps
        // the scroll pane itself out of keyboard focus.
        JScrollPane sp = new JScrollPane(Fld_CriRul);
        sp.setBounds(20, 480, 570, 120);
        sp.setFocusable(false);
		Fld_CriRul.setToolTipText(lng("Criteria"));
        add(sp);

    }

    /** Initialization of visual facets. */
    public void initFacets() {
        D_SelNatCriteria doc = (D_SelNatCriteria) getDocument();
        addFacet(Fcx_CriCod, doc.de("COD"), KVisualDocument.fmt_UN17());
        
    	// ================================================================================================
    	// Administration
        String restrictedAdm = "ADM_COD * 75; ADM_NAM 320";

		// init admin data
		initAdminData();

		// Three cases. A super admin gets the full UN_ADM_TAB lookup with history. Other
		// authorised users get a combo box limited to adminData, showing the ADM_COD and ADM_NAM
		// columns from restrictedAdm. When ADM is disabled, it is bound as UN5 text with no
		// lookup.
		if (flgAdmin) {
			if (de("ADM").isEnabled()) {
				if (flgSuperAdmin) {
					addFacetHistorize(Fld_Adm, doc.de("ADM"), DHMMapManager.getModel(doc, "UN_ADM_TAB", 0),
							  "ADM_CODNAM");
				} else {
					// The restricted model filters the UN_ADM_TAB model by the codes in adminData,
					// matching on ADM_COD.
					addFacetHistorizeRestrictedMultipleData(Fld_Adm, doc.de("ADM"), RestrictComboBoxModelMultipleDataFactory.getComponent(
								adminData, DHMMapManager.getModel(doc, "UN_ADM_TAB", 0), FormatDictionary.getInstance()
									.getLookupFormat(restrictedAdm), "ADM_COD"), restrictedAdm, null);
				}
			} else {
				addFacetText(Fld_Adm, de("ADM"), "UN5");
            }
        } else {
			// Here no facet is bound to ADM at all.
			jAdmin.setVisible(false);
			Fld_Adm.setVisible(false);
		}
        // The begin and end dates live in the nested DAT data set, while every other element is
        // read directly from the document.
        addFacetDate(Fld_BegDate, doc.ds("DAT").de("BEG"), "Date");
        addFacetDate(Fld_EndDate, doc.ds("DAT").de("END"), "Date");
        addFacet(Fld_ExpFlg, doc.de("EXP"));
        addFacet(Fld_ImpFlg, doc.de("IMP"));
        addFacet(Fld_CriDoc, doc.de("DOC"));

        // The criteria text is bound through VisualFacetRuleText to the rule pane instead of
        // addFacet.
        VisualFacet facet = new VisualFacetRuleText(doc.de("CRI"), Fld_CriRul);
		addVisualFacet(facet);
    }

    /** Initialization of visual rules. */
    public void initRules() {
        D_SelNatCriteria doc = (D_SelNatCriteria) getDocument();

        // CRI is checked both while it is changing and again at verification, each time by a
        // separate R_CheckCriteria instance that holds the same pane.
        doc.de("CRI").addRule(new R_CheckCriteria(Fld_CriRul), KernelEventConstants.DATA_CHANGING);
        doc.de("CRI").addRule(new R_CheckCriteria(Fld_CriRul), KernelEventConstants.DATA_VERIFY);
    }

	// =====================================================================================
	// Administration functions
	// Loads the administrations the current user is authorised for
	private void initAdminData() {
    	Object obj = getDocument();
		// Only a KDocument is queried. A null or other document leaves both flags false.
		if (obj != null && obj instanceof KDocument) {

			// With no started operation, no middle call is made, so initFacets hides the
			// administration controls.
			if (((KDocument) obj).getStartedOperation() == null) {
				return;
			}

			// Sends event 2079 with an empty DataSet and reads USR_AUTHORIZED_ADM from the result.
			TransactionEvent te = getDocument().applyMiddleEvent(2079, new DataSet());

			DataSet result = te.getResult();

			String[] value = null;
			if (result != null) {
				// A missing value reads as an empty string and is then trimmed. For example, "all"
				// in any case sets both flags, while "A1,A2" gives two codes and sets only
				// flgAdmin.
				String usrAuthorizedAdm = result.de("USR_AUTHORIZED_ADM").getString("").trim();

				if (usrAuthorizedAdm.equalsIgnoreCase("ALL")) {
					flgSuperAdmin = true;
					flgAdmin = true;
				} else {
					System.out.print("adm :" + usrAuthorizedAdm);
					if (!usrAuthorizedAdm.equals(""))
						value = usrAuthorizedAdm.split(",");

					// split drops trailing empty strings, so a value such as "," gives a
					// zero-length array and leaves flgAdmin false.
					if (value != null && value.length > 0) {
						flgAdmin = true;

						adminData = new DataSet();
						adminData.tryToSetContent(value);
					}
				}
			}
		}
	}

/**
 * Looks up the label text in the un.asybrk message bundle through IntlObj.
 */
private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    } // END OF lng

} // Class VP_SelNatCriteria
