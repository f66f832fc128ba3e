/*
 * Shows a message with the total gross and net mass over all items of the declaration that raised
 * the event. Each item's VIT.WGT.GRS and NET values are converted to BigDecimal under the WGT and
 * NETMASS formats and summed. The two totals are then formatted with the same formats for display.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.kernel.client.FormatDictionary;
import un.kernel.util.AWUtil;

public class R_ViewTotMass extends Rule {
  public void apply(KernelEvent e) {
    D_asysad doc=(D_asysad)e.getSource();
    BigDecimal grsMass = new BigDecimal("0");
	BigDecimal netMass = new BigDecimal("0");
	String totGrsMass = "0";
	String totNetMass = "0";

    KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
    

    FormatDictionary.getInstance().getNumericFormat("WGT")	;
    FormatDictionary.getInstance().getNumericFormat("NETMASS")	;
	
    // Items are numbered from 1 to countDocuments, inclusive.
    for (int i=1; i<=itm_sds.countDocuments(); i++){
		DS_Itm itm = (DS_Itm)itm_sds.at(i);
		
		// Blank weights are skipped rather than parsed. Items weighing 10.5 and blank give a gross
		// total of 10.5.
		if(!"".equals(itm.ds("VIT").ds("WGT").de("GRS").getString("").trim()))
			grsMass = grsMass.add(un.globalConfig.util.GlobalConfigUtilities.getBigDecimal(itm.ds("VIT").ds("WGT").de("GRS"),"WGT"));
		if(!"".equals(itm.ds("VIT").ds("WGT").de("NET").getString("").trim()))
			netMass = netMass.add(un.globalConfig.util.GlobalConfigUtilities.getBigDecimal(itm.ds("VIT").ds("WGT").de("NET"),"NETMASS"));
        
        } 
    
    // Totals are formatted with the same format keys used for parsing, so the display matches the
    // item fields.
    totGrsMass = AWUtil.getFormatNumber(grsMass,"WGT");
    totNetMass = AWUtil.getFormatNumber(netMass,"NETMASS");

	  KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("Total gross mass:")+ " "+ totGrsMass+"\n"+lng("Total net mass:")+ " "+ totNetMass);
    }
    

    private static String lng( String s )
    {
      return IntlObj.createMessage( "un.asybrk",s);
    }
}
