/*
 * Form of the valuation control file with a localized name and one page, VP_valctlfile; returning
 * false from isTabbedPaneAlwaysVisible lets the tab strip stay hidden.
 */
package un.broker.valctlfile.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_valctlfile extends VisualForm{    
    public VF_valctlfile() {
        setName(lng("Valuation control"));
    }
    
    @Override
    public void initializePages() {
        VP_valctlfile vp_valctlfile = new VP_valctlfile();
        addPage(vp_valctlfile);  
    }
    

    @Override
    public boolean isTabbedPaneAlwaysVisible() {
    		return false;
    }
   
    private static String lng(String property){
        return IntlObj.createMessage("un.asybrk",property);
    }
}
