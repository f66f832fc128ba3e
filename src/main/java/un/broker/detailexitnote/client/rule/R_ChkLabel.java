/*
 * On apply, shows, enables and focuses the barcode input field when the started operation is "Exit
 * of goods from barcode". Otherwise it hides and disables that field and shows the barcode label
 * instead.
 */
package un.broker.detailexitnote.client.rule;

import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.broker.detailexitnote.client.VD_DetailExitNote;
import un.broker.detailexitnote.client.VP_Gsg;

public class R_ChkLabel extends Rule implements C_DetailExitNote{
	
	private VD_DetailExitNote vd;
	private D_DetailExitNote doc;
	
	public R_ChkLabel(D_DetailExitNote docE,VD_DetailExitNote vdE){
		vd=vdE;
		doc=docE;
	}

	@Override
	protected void apply(KernelEvent e) {
		
		// The first page of the first form is cast to VP_Gsg, so that layout must hold whenever
		// the rule runs.
		VisualForm vf = vd.getVisualFormAt(0);
		VP_Gsg vp = (VP_Gsg) vf.getVisualPageAt(0);
		
			if (doc==null) return;  //no loaded document
			if (!doc.getStartedOperation().equals("Exit of goods from barcode")){
			  vp.Fld_BarIn.setVisible(false);
			  vp.Fld_BarIn.setEnabled(false);
			  vp.Lbl_BarCode.setVisible(true);
			}
			else {
				  vp.Fld_BarIn.setVisible(true);
				  vp.Fld_BarIn.setEnabled(true);
				  vp.Fld_BarIn.requestFocus(true);
				  vp.Lbl_BarCode.setVisible(false);
			}

	}


}
