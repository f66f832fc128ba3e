package un.broker.eurotrace.client.rules;

import java.util.Calendar;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.eurotrace.client.VD_Eurotrace;
import un.eurotrace.extractions.C_EuroTrace;
import un.eurotrace.extractions.D_Eurotrace;

/**
 * This class performs validation of the extraction period's data
 * It checks if format and range of the period are correct, throwing 
 * error messages to indicate error
 * 
 */
public class R_ChkPeriod extends Rule implements C_EuroTrace
{
	private VD_Eurotrace vd;
	private D_Eurotrace doc;
	
	public R_ChkPeriod(D_Eurotrace doc,VD_Eurotrace vd)
	{
		this.vd = vd;
		this.doc = doc;
	}

	/**
	 * This accepts periods from January of the previous year up to the month before the current
	 * one. For example, in month 3 of year Y, months 01 to 12 of Y-1 and 01 to 02 of Y pass, while
	 * Y03 is refused because that month has not ended.
	 */
	protected void apply(KernelEvent e)
	{
	  	
		if(doc == null)
			return;
		
		Calendar cal		 = Calendar.getInstance();
		int currentYear		 = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1 so it can be compared with the 01-12 month in
		// the period.
		int currentMonth	 = cal.get(Calendar.MONTH) + 1;
		int previousYear	 = cal.get(Calendar.YEAR)-1;
		String period	 =	doc.ds("EXT").de("PRD").getContentString();
	
		// A null content string passes without any error being set.
		if (period == null)
			return;
		
		/* checking date format, extraction date must be:Year-Month(yyyymm)  		*/
		else if (period.length() != 6)
			setError(doc.ds("normal").ds("EXT").de("PRD"),lng("Invalid format specified! Correct format is: yyyyMM, eg: "+currentYear+"01"), KernelEventConstants.DATA_VERIFY);
		else
		{
			// Characters 0-3 hold the year and characters 4-5 the month, and any non-digit makes
			// parseInt throw NumberFormatException.
			int periodMonth = Integer.parseInt(period.substring(4, 6));
			int periodYear  = Integer.parseInt(period.substring(0, 4));
		
			// The checks run in this order and stop at the first match, so month 13 of the current
			// year reports out of range rather than invalid month.
			if (periodYear > currentYear)
				setError(doc.ds("normal").ds("EXT").de("PRD"),lng("Extraction year is greater then allowed range!"), KernelEventConstants.DATA_VERIFY);
			/* checking year and month combination. Period must not be greater then today's period  */
			else if (periodMonth > currentMonth && periodYear == currentYear)
				setError(doc.ds("normal").ds("EXT").de("PRD"),lng("Extraction period is out of allowed range!"), KernelEventConstants.DATA_VERIFY);
			/* checking period's year, must not be less then previous year  	*/
			else if (periodYear < previousYear)
				setError(doc.ds("normal").ds("EXT").de("PRD"),lng("Extraction year is less than allowed range!"), KernelEventConstants.DATA_VERIFY);
			else if (periodMonth == currentMonth && periodYear == currentYear)
				setError(doc.ds("normal").ds("EXT").de("PRD"),lng("Monthly extraction must be done after month ends"), KernelEventConstants.DATA_VERIFY);
			else if (periodMonth > 12 || periodMonth < 1)
				setError(doc.ds("normal").ds("EXT").de("PRD"),lng("Extraction month is invalid!"), KernelEventConstants.DATA_VERIFY);
		}		
	}
	//========================================================================================
	// UTILITY
	//========================================================================================
	private static String lng(String property)
	{
		return (IntlObj.createMessage("un.asybrk", property));
	}
}
