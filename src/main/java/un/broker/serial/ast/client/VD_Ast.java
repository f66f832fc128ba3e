/*
 * Visual document of the assessment series. It sets the window title, offers lookup models for the
 * customs office code and name, and adds one form before sizing itself.
 */
package un.broker.serial.ast.client;

import so.i18n.IntlObj;
import so.kernel.client.KLookupModel;
import so.kernel.client.Zoomable;
import un.adtcommons.client.visual.KVisualDocument;
import un.broker.serial.ast.C_Ast;

public class VD_Ast extends KVisualDocument implements C_Ast, Zoomable {

	private static final long serialVersionUID = 1L;

	/**
	 * The code lookup (width 7) shows code and name columns, while the name lookup (width 35)
	 * shows only the name.
	 */
	public KLookupModel CUO_COD_lookup = new KLookupModel("CUO_COD", 7);
	public KLookupModel CUO_NAM_lookup = new KLookupModel("CUO_NAM", 35);

	public VD_Ast() {
		setTitle(lng("Declaration numbering"));
		CUO_COD_lookup.addColumn("CUO_COD", 50);
		CUO_COD_lookup.addColumn("CUO_NAM", 200);
		CUO_NAM_lookup.addColumn("CUO_NAM", 200);
	}

	public void initializeForms() {
		addForm(new VF_Ast());
		// Sizing runs after addForm so the preferred size takes the form into account.
		setSize(getPreferredSize());
	}

	private static String lng(final String i18n) {
		return IntlObj.createMessage("un.asybrk", i18n);
	}
}
