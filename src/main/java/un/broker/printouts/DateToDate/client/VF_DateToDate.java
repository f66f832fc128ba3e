package un.broker.printouts.DateToDate.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.broker.printouts.DateToDate.C_DateToDate;

public class VF_DateToDate extends VisualForm implements C_DateToDate {

	/**
	 * The initializePages must put all the pages.
	 */

	public void initializePages() {
		VP_DateToDate vp_DateToDate = new VP_DateToDate();
		// There is a single page, so the tab strip is hidden.
		addPage(vp_DateToDate);
	}

	/**
	 * Only one page, so does not display the tabs.
	 */
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}
	
	private static String lng(String property)
	  {
	    return IntlObj.createMessage("un.asybrk", property);
	  }
}
