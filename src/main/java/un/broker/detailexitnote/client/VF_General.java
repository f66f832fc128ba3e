/*
 * Visual form named with the localised label "Gate Pass", holding one VP_Gsg page, whose tabbed
 * pane is not forced to stay visible.
 */
package un.broker.detailexitnote.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_General extends VisualForm{

    public VF_General(){
        super();
        setName(lng("Gate Pass"));
    }


    public void initializePages(){
        /* One page for this form */
        VP_Gsg vp = new VP_Gsg();
        addPage(vp);
    }


    @Override
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(final String label) {
        return IntlObj.createMessage("un.asybrk",label);
    }
}
