/*
 * Opens the accounting document behind a declaration's receipt, choosing the server lookup and the
 * view binder from the receipt type. It needs the office and the receipt serial, number and date.
 * An empty type is reported, and types other than 1–7 and 9 are ignored. A search dataset is built
 * with office, serial, numeric number and year, plus an account code for some types. The switch
 * picks the middle event and binder, and the returned keys start the view.
 */
package un.broker.asysad.client.rules;

import java.util.Calendar;
import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_ViewRcpt extends Rule {

	private transient VD_asysad vd;

	private transient D_asysad doc = null;

	public R_ViewRcpt(D_asysad doc, VD_asysad vd) {
		super();
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		
		DataSet rcp= doc.ds("IDE").ds("RCP");
		
		// With any of these blank the rule returns silently without consuming the event.
		if ((doc.ds("IDE").ds("CUO").de("COD").getString("").equals("")) ||
				(rcp.de("SER").getString("").equals("")) ||
				(rcp.de("NBR").getString("").equals("")) ||
				(rcp.de("DAT").getString("").equals("")) ) {
			return;
		}
		
		String type = doc.ds("IDE").ds("RCP").de("TYP").getString("").trim();
		
		
		// An empty type is an error: the event is consumed, so no later handling runs.
		if (type.equals("")) {
			String msg = lng("The receipt type is empty. Please check if your database has been upgraded");
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(msg),
					lng("Error"), 0);
			e.consume();
			return;
		}

		// Type 8 or any other value passes none of these tests and returns silently.
		if (!type.equals("1") && !type.equals("2") && !type.equals("3") && !type.equals("4") 
				&& !type.equals("5") && !type.equals("6") && !type.equalsIgnoreCase("7") && !type.equals("9")) return;	//invalid type
		TransactionEvent te = null;
		String binderName = null;
		
		DataSet source = new DataSet();

		DataSet ide = source.seg("IDE");
		// The declaration's office is the default. A non-blank receipt office replaces it.
		ide.add("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
		
		if (!"".equals(doc.ds("IDE").ds("RCP").de("CUO").getString("")))
			ide.de("COD").tryToSetContent(doc.ds("IDE").ds("RCP").de("CUO").getString(""));
		
		ide.add("SER").copyFrom(doc.ds("IDE").ds("RCP").de("SER"));
		// The trimmed receipt number is parsed as an integer, so a non-numeric value throws
		// NumberFormatException.
		ide.add("NBR").tryToSetContent(new Integer(doc.ds("IDE").ds("RCP").de("NBR").getString("").trim()).intValue());
		java.util.Date dat = (Date)doc.ds("IDE").ds("RCP").de("DAT").getContent();
		Calendar calendar= Calendar.getInstance();
		calendar.setTime(dat);
		// Only the year of the receipt date is sent. A receipt dated in March 2014 gives "2014".
		String year= calendar.get(Calendar.YEAR)+"";
		ide.add("YEA").tryToSetContent(year);
		
		
		// these receipt types also need the account code
		if (type.equals("1") || type.equals("2") || type.equals("5") || type.equals("6") || type.equals("9")) {
			
			DataSet acc = source.seg("ACC");
			if (!doc.ds("FIN").de("ACC").getString("").equals(""))
				acc.add("COD").copyFrom(doc.ds("FIN").de("ACC"));
			else acc.add("COD").copyFrom(doc.ds("IDE").ds("PST").ds("TMP").de("PRE"));
		}
		
		
		// For example, type "5" sends middle event 3076 and opens B_creditDeclIn. The earlier
		// filter ensures te is set here.
		switch (new Integer(type).intValue()) {

		case 1: //prepaid
			te = doc.applyMiddleEvent(3056, source);
			binderName = "un.asyacc B_prepaid";
			break;
		case 2: //refund prepaid
			te = doc.applyMiddleEvent(3057, source);
			binderName = "un.asyacc B_refundPrepaid";
			break;
		case 3:
			te = doc.applyMiddleEvent(3074, source);
			binderName = "un.asyacc B_cashDeclIn";
			break;
		case 4:
			te = doc.applyMiddleEvent(3075, source);
			binderName = "un.asyacc B_cashDeclOut";
			break;
		case 5:
			te = doc.applyMiddleEvent(3076, source);
			binderName = "un.asyacc B_creditDeclIn";
			break;
		case 6:
			te = doc.applyMiddleEvent(3092, source);
			binderName = "un.asyacc B_ClosingBalance";
			break;
		case 7:
			te = doc.applyMiddleEvent(3128, source);
			binderName = "un.asyacc B_PaymentOrder";
			break;
		case 9:
			te = doc.applyMiddleEvent(4023, source);
			binderName = "un.asyacc B_creditStatement";
			break;

		}


		DataSet dest = te.getResult();
		if (dest == null)
			return;

		DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		if (item == null)
			return;

		DataSet keys = item.getDataSet();
		if (keys != null) {
			KernelEvent evt = new StartOperationEvent(binderName,
					doc, "View", keys);
			doc.fire(evt);
		}
	}

	private static String lng( String s )
	{
		return IntlObj.createMessage( "un.asybrk",s);
	}
}
