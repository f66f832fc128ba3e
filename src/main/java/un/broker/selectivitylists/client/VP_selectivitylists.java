/*
 * General page of a selectivity list, with code, description and administration fields laid out on
 * a 400 by 200 panel. initFacets first asks the server, through middle event 2079, which
 * administrations the user may use. The answer decides how the administration field is bound: a
 * full lookup for ALL, a lookup limited to the listed codes, a plain text facet when the ADM
 * element is disabled, or hidden when nothing is authorised.
 */
package un.broker.selectivitylists.client;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.TransactionEvent;

import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;
import un.kernel.client.FormatDictionary;

/**
 * General
 *
 */
public class VP_selectivitylists extends AWVisualTemplate implements C_selectivitylists {

	private static final long serialVersionUID = 1L;
	
	transient private ElfField Fld_Cod = elfFieldPool.getElfField();
	transient private ElfField Fld_Dsc = elfFieldPool.getElfField();
	transient private ElfField Fld_Adm = elfFieldPool.getElfField();
	
	// Administration restriction
	private boolean flgSuperAdmin = false;
	private boolean flgAdmin = false;
	private DataSet adminData = null;
		
	transient private JLabel jAdmin = new JLabel(lng("Administration"));
		
	public VP_selectivitylists() {
		super("asybrk", 400,
				200);
		initVisualControlsI18n();
	}
	
	@Override
	public void initVisualControls() {
		addTitleStripeAndFlag(0,0,400,25,lng("Selectivity Lists"));
		add(20,55,150,20,lng("Code"));
		add(20,105,150,20,lng("Description"));
		// Administration restriction
		add(20,155,150,20,jAdmin);
		add(20,75,180,20,Fld_Cod,lng("Code"));
		add(20,125,370,20,Fld_Dsc,lng("Description"));
		// Administration restriction
		add(20,175,370,20,Fld_Adm,lng("Administration"));
	}

	@Override
	public void initFacets() {
		D_selectivitylists doc = (D_selectivitylists)getDocument();
		// Administration restriction
		String restricted1 = "ADM_COD * 75; ADM_NAM 320";
		// Must run before the checks below, because it sets the flags and adminData that they
		// read.
		initAdminData();
		if(flgAdmin) {
			if (de("ADM").isEnabled()) {
				if(flgSuperAdmin) {
					addFacetHistorize(Fld_Adm,doc.de("ADM"),DHMMapManager
							.getModel(doc, "UN_ADM_TAB", 0), "ADM_CODNAM");
				} else {
					// only the administrations the user is authorised for
					addFacetHistorizeRestrictedMultipleData(Fld_Adm,doc.de("ADM")
						,RestrictComboBoxModelMultipleDataFactory.getComponent(adminData
													, DHMMapManager.getModel(doc, "UN_ADM_TAB",
													0)
													, FormatDictionary.getInstance()
													.getLookupFormat(restricted1)
													, "ADM_COD")
						, restricted1, null);
				}
			} else {
				// With ADM disabled, the field is bound as a plain text facet without a lookup.
				addFacetText(Fld_Adm,de("ADM"),"UN5");
			}
		} else {
			// If authorized administration is not set in userdirectory
			// then administration must not be visible!
			jAdmin.setVisible(false);
			Fld_Adm.setVisible(false);
		}
		addFacetText(Fld_Cod,doc.de("COD"),"UX17");
		addFacetText(Fld_Dsc,doc.de("DSC"),"AX35");
	}
	
	@Override
	public void initRules() {

	}

	/**
	 * Query authorised administrations from userdirectory.
	 */
	private void initAdminData() {
		// Middle event 2079, sent with an empty DataSet, returns the user's authorised
		// administrations in USR_AUTHORIZED_ADM.
		TransactionEvent te =
				getDocument().applyMiddleEvent(
				2079, new DataSet());
		DataSet result = te.getResult();
		String value[] = null;
		if(result != null) {
			String usrAuthorizedAdm = result.de("USR_AUTHORIZED_ADM")
									.getString("").trim();
			// Example: " all " trims to "all" and sets both flags. "01,02" splits into two codes,
			// sets flgAdmin and loads them into adminData. An empty value or a null result leaves
			// both flags false, so the field is hidden.
			if(usrAuthorizedAdm.equalsIgnoreCase("ALL")) {
				flgSuperAdmin = true;
				flgAdmin = true;
				}
			else {
				if (!usrAuthorizedAdm.equals("")) {
				value = usrAuthorizedAdm.split(",");}
				if(value != null && value.length > 0) {
					flgAdmin = true;
					adminData = new DataSet();
					adminData.tryToSetContent(value);
				}
			}
		}
	}

    private static String lng(String ppty) {
        return IntlObj.createMessage("un.asybrk", ppty);
    }
}
