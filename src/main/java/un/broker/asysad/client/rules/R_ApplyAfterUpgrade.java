/*
 * Compares a registration date in a data field with the configured Client.AW.Upgrade1Date; an
 * earlier date switches the control off for the instance and for the class-wide static flag.
 */
package un.broker.asysad.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import so.kernel.core.DataField;
import so.kernel.core.Rule;
import so.util.calendar.DateValue;

import un.globalConfig.util.GlobalConfigUtilities;

public class R_ApplyAfterUpgrade extends Rule {
	
	private static boolean applyControl = false;
	
	private boolean instanceApplyControl = true;
	
	public R_ApplyAfterUpgrade(DataField df) {
		// Every construction first resets the shared static flag to true, so it follows the latest
		// instance unless setApplyControl overrides it.
		applyControl = true;
		
		// Both dates pass through dd/MM/yyyy, so time of day is dropped and the upgrade day itself
		// is not before it; null content or a parse failure keeps the control on.
		if(df.getContent() != null) {
			DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date regDate = null;
			Date upgrade1Date = null;
			String regDateString;
			String upgrade1DateStr;
			upgrade1DateStr = GlobalConfigUtilities.getProperty("Client.AW.Upgrade1Date");
			try {
				regDateString = formatter.format(new DateValue(((Date)df.getContent()).getTime()));
				regDate = formatter.parse(regDateString);
				upgrade1Date = formatter.parse(upgrade1DateStr);
			} catch(Exception ex) {
				ex.printStackTrace();
				return;
			}
			if(regDate.before(upgrade1Date)) {
				applyControl = false;
				instanceApplyControl = false;
				return; 
			}
		}
	}

	public boolean isApplyControl() {
		return instanceApplyControl;
	}

	public static void setApplyControl(boolean applyControl) {
		R_ApplyAfterUpgrade.applyControl = applyControl;
	}
}
