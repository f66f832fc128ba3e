/*
 * Visual document for the valuation control file. It sets the localized window title and builds a
 * single form, which in turn supplies the page holding all fields.
 */
package un.broker.valctlfile.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.valctlfile.C_valctlfile;
import un.broker.valctlfile.D_valctlfile;

/**
 *   Visual Description for the valuation control file
 */
public class VD_valctlfile extends KVisualDocument implements C_valctlfile,Zoomable{
    
    public VD_valctlfile() {
        setTitle(lng("Valuation control file"));
    }
    
    @Override
    public void initializeForms() {
        // One form only; the page inside it is created by VF_valctlfile itself.
        VF_valctlfile vf_valctlfile = new VF_valctlfile();
        addForm(vf_valctlfile);
    }
    
    @Override
    protected void initRules() {
        D_valctlfile doc=(D_valctlfile)getDocument();
    }
    
    private static String lng(String property){
        return IntlObj.createMessage("un.asybrk",property);
    }
}
