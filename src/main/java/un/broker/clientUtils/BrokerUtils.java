package un.broker.clientUtils;

import java.util.Date;
import java.util.Iterator;

import so.kernel.core.Document;

import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

/**
 * The returned array holds two Booleans: whether the CPP and the CPR code taken from extPrc have
 * the activity code "07".
 */
public class BrokerUtils 
	{
    	/**
		 * Checks whether the activity code of the procedure codes is 07
		 * @param extPrc procedure
		 * @param sad document
		 * @return array of two Booleans: first (activity code of UN_CPP_TAB = 07) second (activity code of UN_CPR_TAB = 07)
		 */
    	public static Object[] isWhsActCodeClient(String extPrc, Document sad)
		{
			Object[] ret = new Object[2];
			boolean customFly = false;
			boolean requestFly = false;
			String x = "";
			
			// extPrc needs at least four characters or substring throws; for "ABCD" the CPP code
			// looked up is "CD" and the CPR code below is "AB".
			x = extPrc.substring(2,4);
			String actCod = "";
			ArefHTCompatible av = VerifierDelegator.getVerifier(sad);
			// The lookup is dated by the PTY/WDE field, so that field must hold a Date, and only
			// the first value found is checked.
			Iterator it = av.find("UN_CPP_TAB", (Date)sad.ds("PTY").de("WDE").getContent(), "ACT_COD", "CPP_COD", x);
			if (it.hasNext())
			{
				actCod = (String)it.next();
				if (actCod != null && "07".equals(actCod))
					customFly = true;
			}
			if (it!=null)
				av.closeIterator(it);
			
				x = extPrc.substring(0,2);
		
			Iterator itr = av.find("UN_CPR_TAB", (Date)sad.ds("PTY").de("WDE").getContent(), "ACT_COD", "CPR_COD", x);
			if (itr.hasNext())
			{
				actCod = (String)itr.next();
				if (actCod != null && "07".equals(actCod))
					requestFly = true;
			}
			if (itr!=null)
				av.closeIterator(itr);
			
			ret[0] = customFly;
			ret[1] = requestFly;
			return ret;
		}

}
