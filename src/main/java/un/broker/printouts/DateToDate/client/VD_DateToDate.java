package un.broker.printouts.DateToDate.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.printouts.DateToDate.C_DateToDate;

public class VD_DateToDate extends KVisualDocument implements C_DateToDate,Zoomable {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructor of the VisualDocument. You have to call setTitle with the
	 * title of your dialog.
	 */
	public VD_DateToDate() {
		super();
		// The title is looked up in the "un.asybrk" message bundle, like every label in this
		// screen.
		setTitle(lng("Simple Document"));
	}

	/**
	 * Creates the VisualForm that has the same structure as the Document.
	 * Override this method to insert drop forms that does not map any
	 * structure.
	 */
	protected void initializeForms() {
		// There is exactly one form, which is why tabs are hidden below.
		VF_DateToDate vf_DateToDate = new VF_DateToDate();
		addForm(vf_DateToDate);
	}

	/**
	 * Initializes the rules for the Visual Document.
	 */
	protected void initRules() {
	}

	/**
	 * Only one tabbed pane, so that tabs are not displayed.
	 */
	public boolean isTabbedPaneAlwaysVisible() {
		// With a single form, returning false keeps the tab strip from showing.
		return false;
	}
	
	private static String lng(String property){
        return IntlObj.createMessage("un.asybrk", property);
  }

}
