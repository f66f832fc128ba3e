/*
 * Reacts to the container flag field. When the flag reads "false", it asks before deleting any
 * container rows, clears and disables the container entry fields, and hides the Containers form;
 * declining sets the flag back to true. Any other value shows the form and enables container
 * entry.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_CtnrClient extends Rule {
    VD_asysad vd;
    
    public R_CtnrClient(VD_asysad vd){
        this.vd = vd;
    }

    @Override
    public void apply(KernelEvent e) {
        DataField d = e.getDataField();
        // Nothing happens when the triggering field is disabled.
        if (!d.isEnabled()) return;
        D_asysad sad = (D_asysad)d.getDocument();
        if ("false".equals(sad.ds("TPT").de("CTF").getString("").trim())){
            KNumberedSubDataSet ctn_sds = (KNumberedSubDataSet) sad.ds("CTN");
            int tot_ctn = ctn_sds.countAll();
            
            if (tot_ctn > 0){
                int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                        lng("All the containers filled previously will be erased with this operation. Do you really want to continue?"),
	                lng("Confirmation"), 2,
	                3, null);

	        // Anything but confirmation keeps the containers
	        if (answer != 0) {
                    // Restoring the flag keeps it consistent with the containers that are kept.
                    sad.ds("TPT").de("CTF").tryToSetContent(true);
	        } else {
                    sad.ds("TEM").ds("CTN").de("ITN").tryToSetContentNull();
                    sad.ds("TEM").ds("CTN").de("IDT").tryToSetContentNull();
                    sad.ds("TEM").ds("CTN").de("TYP").tryToSetContentNull();
                    sad.ds("TEM").ds("CTN").setEnabled(false);
                    // Deleting from tot_ctn down to 1 removes every row without depending on how
                    // the remaining rows are renumbered.
                    for( int i = tot_ctn; i > 0; i--) 
                        ctn_sds.deleteDocument(i);
	        }
            }
            else{
                // With no rows there is nothing to confirm, so only the entry fields are cleared
                // and disabled.
                sad.ds("TEM").ds("CTN").de("ITN").tryToSetContentNull();
                sad.ds("TEM").ds("CTN").de("IDT").tryToSetContentNull();
                sad.ds("TEM").ds("CTN").de("TYP").tryToSetContentNull();
                sad.ds("TEM").ds("CTN").setEnabled(false);
            }
            // The form is found by its translated title, so it must be registered under the same
            // lng("Containers") text.
            if (vd.getForm(lng("Containers"))!=null) 
                vd.setFormVisible(lng("Containers"), false);
        }
        else{
            if (vd.getForm(lng("Containers"))!=null) vd.setFormVisible(lng("Containers"), true);
            sad.ds("TEM").ds("CTN").setEnabled(true);
        }
    }
    
    
    //--------------- TOOLS ------------------//
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
