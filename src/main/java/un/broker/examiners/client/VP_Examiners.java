/*
 * Lays out the examiner page and binds each of its ten fields to the document. When the office
 * code is editable and a transaction exists, initFacets asks the server through middle event 1050
 * for the user's authorised offices and, if any come back, restricts both office lookups to that
 * list; otherwise the full office table is offered. initRules then disables the office name and
 * the three activity fields.
 */
package un.broker.examiners.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.TransactionEvent;

import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.examiners.C_Examiners;
import un.broker.examiners.D_Examiners;
import un.kernel.client.FormatDictionary;

/**
 * This class initializes the visual page for the <i>Examiners</i> interface.
 */
public class VP_Examiners extends AWVisualTemplate implements C_Examiners
{
	private static final long serialVersionUID = 1L;
	/**
	 * Each field comes from the shared pool at construction and is placed by initVisualControls
	 * before initFacets binds it.
	 */
	private transient ElfField Fld_CuoCod = elfFieldPool.getElfField();
	private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();
	private transient ElfField Fld_Cod = elfFieldPool.getElfField();
	private transient ElfField Fld_Nam = elfFieldPool.getElfField();
	private transient ElfField Fld_Sec = elfFieldPool.getElfField();
	private transient ElfField Fld_Sta = elfFieldPool.getElfField();
	private transient ElfField Fld_Dcl = elfFieldPool.getElfField();
	private transient ElfField Fld_Wld = elfFieldPool.getElfField();
	private transient ElfField Fld_Wrn = elfFieldPool.getElfField();
	private transient ElfField Fld_Chf = elfFieldPool.getElfField();

	public VP_Examiners()
	{
		super("asybrk", 430, 435);
		initVisualControlsI18n();
	}

	/**
	 * Overriding <i>initVisualControls()</i>to add control to the main panel.
	 */
	public void initVisualControls()
	{
		addTitleStripeAndFlag(0, 0, 430, 25, lng("Examiner"));

		add(20, 55, 150, 20, lng("Customs Office"));

		add(20, 75, 100, 20, Fld_CuoCod, lng("Customs Office Code"));
		add(130, 75, 300, 20, Fld_CuoNam, lng("Customs Office Name"));

		// Border height 160 spans y 105 to 265, framing the section, officer, name and status
		// rows.
		addTitledBorder(10, 105, 420, 160, lng("Information"));

		add(20, 135, 200, 20, lng("Section Code"));
		add(20, 155, 200, 20, Fld_Sec, lng("Section Code"));

		add(20, 175, 200, 20, lng("Examining Officer"));
		add(20, 195, 200, 20, Fld_Cod, lng("Examining Officer"));

		add(20, 215, 400, 20, lng("Extended Name"));
		add(20, 235, 400, 20, Fld_Nam, lng("Extended Name"));

		add(310, 175, 110, 20, lng("Status"));
		add(310, 195, 110, 20, Fld_Sta, lng("Status"));

		addTitledBorder(10, 295, 420, 140, lng("Current Activity and Settings"));

		add(20, 325, 250, 20, lng("Number of Declarations"));
		add(20, 345, 100, 20, Fld_Dcl, lng("Current Number of Declarations"));

		add(310, 325, 110, 20, lng("Workload"));
		add(310, 345, 110, 20, Fld_Wld, lng("Current Workload"));

		add(20, 375, 250, 20, Fld_Wrn, lng("Receive Warning"));
		add(20, 405, 250, 20, Fld_Chf, lng("Chief"));

	}

	/**
	 * Overriding <i>initFacets</i> to link the visual components to
	 * the appropriate document fields
	 */
	public void initFacets()
	{
		D_Examiners doc = (D_Examiners) getDocument();
		String[] value = null;
		Data data = new Data();
		// The server is asked only when the office code can be edited and there is a transaction
		// to run the middle event in.
		if (this.ds("CUO").de("COD").isEnabled() && doc.getTransaction() != null)
		{

			// ask the server for the customs offices the user is authorized for
			TransactionEvent te = getDocument().applyMiddleEvent( 1050, new DataSet() );

			DataSet result = te.getResult();

			if (result != null)
			{
				// The reply is one comma-separated string; for example "A1,B2" splits into two
				// codes, while a string that is empty after trimming leaves value null.
				String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
				if(!usrAuthorizedCuos.equals(""))
					value = usrAuthorizedCuos.split(",");

				// The code list becomes the content of data, which both restricted models below
				// take as their filter.
				if (value != null && value.length > 0)
				{
					((Data) data).tryToSetContent(value);
				}
			}
		}
		// Checks value rather than data, so a missing or empty server reply falls back to the
		// unrestricted lookups in the else branch.
		if(this.ds("CUO").de("COD").isEnabled() && value != null)
		{
			// Code and name combos use columns 0 and 3 of UN_CUO_TAB, each built from the same
			// authorised list.
			addFacetHistorizeRestrictedMultipleData(Fld_CuoCod, doc.ds("CUO").de("COD"),
			RestrictComboBoxModelMultipleDataFactory.getComponent(
								data,
								doc.htModel("UN_CUO_TAB", 0),
								FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"),
								"CUO_COD"),
								"CUO_CODNAM", null);

			addFacetHistorizeRestrictedMultipleData(Fld_CuoNam, doc.ds("CUO").de("NAM"),
			RestrictComboBoxModelMultipleDataFactory.getComponent(
								data,
								doc.htModel("UN_CUO_TAB", 3),
								FormatDictionary.getInstance().getLookupFormat("CUO_NAM"),
								"CUO_NAM"),
								"CUO_NAM", null);
		}
		else
		{
			// Without an authorised list the facets use the table models directly, on the same
			// columns 0 and 3.
			addFacetHistorize(Fld_CuoCod, doc.ds("CUO").de("COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");
			addFacetHistorize(Fld_CuoNam, doc.ds("CUO").de("NAM"), doc.htModel("UN_CUO_TAB", 3), "CUO_NAM");
		}

		addFacetText(Fld_Sec, doc.de("SEC"), "UX17");
		addFacetText(Fld_Cod, doc.de("COD"), "AX35");
		addFacetText(Fld_Nam, doc.de("NAM"), "AX35");
		addFacetText(Fld_Sta, doc.de("STA"), "AX15");
		addFacetText(Fld_Dcl, doc.de("DCL"), "AX15");
		addFacetText(Fld_Wld, doc.de("WLD"), "AX15");
		// Receive Warning and Chief are bound as check boxes rather than text.
		addFacetCheckBox(Fld_Wrn, doc.de("WRN"));
		addFacetCheckBox(Fld_Chf, doc.de("CHF"));

	}

	/**
	 * Initializes rules for the visual page.
	 */
	public void initRules()
	{

		// These four fields are display-only on this page; section, officer code, name and the two
		// check boxes stay editable.
		Fld_CuoNam.setEnabled(false);
		Fld_Sta.setEnabled(false);
		Fld_Dcl.setEnabled(false);
		Fld_Wld.setEnabled(false);
	}

	//========================================================================================
	// UTILITY
	//========================================================================================
	private static String lng(String property)
	{
		return (IntlObj.createMessage("un.asybrk", property));
	}
}
