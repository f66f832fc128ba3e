/*
 * Form with one page, VP_selectivitylistsTar, labelled with the localized Commodities text. The
 * no-argument constructor passes the name to the superclass, while the other constructor sets it
 * with setName; isTabbedPaneAlwaysVisible returns false.
 */
package un.broker.selectivitylists.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * Tariffs (VISUAL)
 *
 */
public class VF_selectivitylistsTar extends VisualForm {

	private static final long serialVersionUID = 1L;

  	public VF_selectivitylistsTar() {
    super(lng("Commodities"));
  }

  	public VF_selectivitylistsTar(String n) {
    setName(lng("Commodities"));
  }

  @Override
 public boolean isTabbedPaneAlwaysVisible() {
    return false;
  }

  @Override
 protected void initializePages() {
    addPage(new VP_selectivitylistsTar());
  }

    private static String lng(String ppty) {
        return IntlObj.createMessage("un.asybrk", ppty);
    }
}
