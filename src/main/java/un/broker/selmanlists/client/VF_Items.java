/*
 * Builds one VP_Item page for each item of the ITM list and adds a page whenever an item is added,
 * selecting it.
 */
package un.broker.selmanlists.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

/**
 * The items of the list: a page per item; a new item gets its page.
 */
public class VF_Items extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Items() {
		super();
		setName(lng("Items"));
	}

	public void initializePages() {
		final KNumberedSubDataSet itm = (KNumberedSubDataSet) getDocument().ds("ITM");
		// Items are numbered from 1 to countDocuments, so with three items pages are built for
		// items 1, 2 and 3 in that order.
		for (int i = 1; i <= itm.countDocuments(); i++) addPage(new VP_Item(itm.getDocument(i)));
		// A ModifySubDataSet event whose new value is a data set other than ITM itself is taken as
		// a new item: it gets a page, which is then selected, so an item added on event 1028 shows
		// at once.
		itm.addPropertyChangeListener(evt -> {
			if ("ModifySubDataSet".equals(evt.getPropertyName()) && evt.getNewValue() instanceof DataSet
					&& evt.getNewValue() != itm) {
				VP_Item p = new VP_Item((DataSet) evt.getNewValue());
				addPage(p);
				setSelectedPage(p);
			}
		});
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
