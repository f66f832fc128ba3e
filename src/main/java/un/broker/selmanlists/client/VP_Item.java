/*
 * The page of one item in the Items form: it is built for a given item data set, takes the item's
 * name as its own, and binds its value and description fields to that item's COD and DSC.
 */
package un.broker.selmanlists.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.selmanlists.C_SelManLists;

/**
 * The page of an item of a manual list: its value and description.
 */
public class VP_Item extends AWVisualTemplate implements C_SelManLists {

	private static final long serialVersionUID = 1L;

	private transient ElfField Fld_Cod = (ElfField) elfFieldPool.getElfField();
	private transient ElfField Fld_Dsc = (ElfField) elfFieldPool.getElfField();
	/**
	 * The item this page edits, kept so the page has a data set before any other is attached.
	 */
	private final transient DataSet item;

	public VP_Item(DataSet item) {
		super("asybrk", 480, 130);
		this.item = item;
		// The page takes the item's name as its own name.
		setName(item.getName());
		initVisualControlsI18n();
	}

	@Override
	public DataSet getAttachedDataSet() {
		// Prefers the data set the framework attached; while there is none, falls back to the item
		// from the constructor, so the page still works on its own item.
		return super.getAttachedDataSet() != null ? super.getAttachedDataSet() : item;
	}

	public void initVisualControls() {
		add(20, 20, 110, 20, lng("Value"));
		add(130, 20, 140, 20, Fld_Cod, lng("Item value"));
		add(20, 60, 110, 20, lng("Description"));
		add(130, 60, 330, 20, Fld_Dsc, lng("Item description"));
	}

	public void initFacets() {
		// The value uses format AX17, unlike the UX17 of the list code on the general page.
		addFacetText(Fld_Cod, de("COD"), "AX17");
		addFacetText(Fld_Dsc, de("DSC"), "AX35");
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
