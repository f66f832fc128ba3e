/*
 * For documents whose operation is New, checks that each item's exited package count and exited
 * gross weight do not exceed the item's totals. On each breach it marks the EXT field with an
 * error and shows a dialog. Items where any of the four values is null are skipped.
 */
package un.broker.detailexitnote.client.rule;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.DS_Itm;
import un.broker.detailexitnote.D_DetailExitNote;

public class R_ChkItem extends Rule implements C_DetailExitNote{
	
	/**
	 * Bound at construction; apply reads the items from this document rather than from the event,
	 * so one instance can serve every field it is registered on.
	 */
	private D_DetailExitNote doc;
	
	public R_ChkItem(D_DetailExitNote docE){
		doc=docE;
	}

	@Override
	protected void apply(KernelEvent e) {
		
		if (doc==null) return;  //no loaded document
		if (!doc.getOperationClassName().equals("New")) return;
		
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		
		// ITM positions run from 1 to countDocuments inclusive.
		for (int i = 1; i <= itm_sds.countDocuments(); ++i) {
			DS_Itm itm = (DS_Itm) itm_sds.at(i);
			
			if((itm.ds("SAD").ds("PCK").de("NBR").getContent() != null) &&
			(itm.ds("SAD").ds("PCK").ds("EXT").de("NBR").getContent()!=null) &&
			(itm.ds("SAD").ds("WGT").de("GRS").getContent()!=null)&&
			(itm.ds("SAD").ds("PCK").ds("EXT").de("GRS").getContent()!= null) ){
			Double TotPck = itm.ds("SAD").ds("PCK").de("NBR").getDouble();
			Double Pck = itm.ds("SAD").ds("PCK").ds("EXT").de("NBR").getDouble();
			Double TotWgt = itm.ds("SAD").ds("WGT").de("GRS").getDouble();
			Double Wgt = itm.ds("SAD").ds("PCK").ds("EXT").de("GRS").getDouble();

				// Equal values pass. Example: with 10 packages in total, 12 exited gives an error
				// and 10 exited does not.
				if(TotPck < Pck) {
					setError(itm.ds("SAD").ds("PCK").ds("EXT").de("NBR"),
							lng("Packages exited cannot exceed existing packages"),itm.ds("SAD").ds("PCK").ds("EXT").de("NBR"));
				    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),"Packages exited cannot exceed existing packages");		
				}

  		        if(TotWgt < Wgt) {
				    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),"Exited weight cannot exceed existing weight");
				    setError(itm.ds("SAD").ds("PCK").ds("EXT").de("GRS"),
						lng("Exited weight cannot exceed existing weight"),itm.ds("SAD").ds("PCK").ds("EXT").de("GRS"));
				}

			}
	     }
	}
	private static String lng(final String label) {
        return IntlObj.createMessage("un.asybrk",label);
    }

}
