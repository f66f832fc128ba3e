/*
 * Loads the products eligible for delay extension into the TMP rows, looked up either by
 * declaration reference or by warehouse and owner. The rule clears TMP, picks the lookup mode from
 * the fields filled in, and checks that mode's fields. It then sends all fields as a middle event
 * and copies the returned product table into the rows. Each failure shows an error dialog and
 * stops.
 */
package un.broker.whsextdly.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;
import un.broker.whsextdly.client.VD_WhsExtDly;

public class R_GetItems extends Rule implements C_WhsExtDly {
	
	VD_WhsExtDly vd;
	D_WhsExtDly doc;

	public R_GetItems(VD_WhsExtDly vd, D_WhsExtDly doc) {
		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e) {

		// Other operations leave the product list untouched.
		if (!"Extension of Delay".equals(doc.getStartedOperation().getName()))
			return;
		
		String whs = doc.de("COD").getString("");
		String owner = doc.ds("OWN").de("COD").getString("");
		KNumberedSubDataSet prod = (KNumberedSubDataSet) doc.ds("TMP");
		int nbOfLines = prod.countDocuments();
		// Deleting row 1 once per counted row empties the set, since each delete moves the next
		// row up to position 1; three rows give three deletes of row 1.
		for (int i = 0; i < nbOfLines; i++) {
			prod.deleteDocument(1);
		}
		boolean byDecl = true;
		// Filling either the warehouse code or the owner selects the owner lookup, which then
		// needs both; with both empty, the declaration fields are used.
		if(!"".equals(whs) || !"".equals(owner)) {
			byDecl = false;
		}

		String cuoCode = doc.ds("IDE").ds("CUO").de("COD").getString("");
		int year = 0;
		try {
			// An unreadable year stays 0, which the declaration check below treats as missing.
			year = new Integer(doc.ds("DEC").ds("REF").de("YER").getString(""));
		}
		catch(Exception ex) {
		}
		String decCode = doc.ds("DEC").de("COD").getString("");
		String decRef = doc.ds("DEC").ds("REF").de("NBR").getString("");
		if(byDecl) {
			if(cuoCode.equals("") || year==0 || decCode.equals("") || decRef.equals("")) {
				KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
						lng("Declaration reference not valid"), lng("error"), -1,
						1);
				return;
			}
		}
		else {
			if("".equals(whs) || "".equals(owner)) {
				KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
						lng("By owner reference not valid"), lng("error"), -1,
						1);
				return;
			}
		}
		
		DataSet source = new DataSet();
		source.add("COD").tryToSetContent(whs);
		source.add("OWN").tryToSetContent(owner);
		source.add("YER").tryToSetContent(year);
		source.add("CUO").tryToSetContent(cuoCode);
		source.add("DEC").tryToSetContent(decCode);
		source.add("REF").tryToSetContent(decRef);
		// SEL tells the server which lookup mode the other fields belong to.
		source.add("SEL").tryToSetContent(byDecl);

		TransactionEvent te = doc.applyMiddleEvent(2026, source);
		
		DataSet result;
		result = te.getResult();

		if(result==null) {
			KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
					lng("Cannot retrieve warehouse information"), lng("error"), -1,
					1);
			return;
		}
		
		else if(result.de("ERROR") != null) {
			KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
					lng(result.de("ERROR").getString("")), lng("error"), -1,
					1);
			return;
		}
		
		else if(result.de("PRODUCTS") == null) {
			KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
					lng("Cannot retrieve warehouse information"), lng("error"), -1,
					1);
			return;
		}
		else {
			// Each product row holds seven strings, copied in order into COD, SPC, CTY, QTY, UOM,
			// DAT and INSTANCE_ID of the row's normal set; entry i goes to position i+1, as
			// positions start at 1.
			String[][] products = (String[][])result.de("PRODUCTS").getContent();
			
			KNumberedSubDataSet prod_sds = (KNumberedSubDataSet)doc.ds("TMP");
			KNumberedSubDocument prod_doc = null;
			for(int i=0; i!=products.length; i++) {
				prod_doc = prod_sds.at(i+1);
				prod_doc.ds("normal").de("COD").tryToSetContent(products[i][0]);
				prod_doc.ds("normal").de("SPC").tryToSetContent(products[i][1]);
				prod_doc.ds("normal").de("CTY").tryToSetContent(products[i][2]);
				prod_doc.ds("normal").de("QTY").tryToSetContent(products[i][3]);
				prod_doc.ds("normal").de("UOM").tryToSetContent(products[i][4]);
				prod_doc.ds("normal").de("DAT").tryToSetContent(products[i][5]);
				prod_doc.ds("normal").de("INSTANCE_ID").tryToSetContent(products[i][6]);
			}
			
			// An empty table fills nothing, and the not-found message then depends on the lookup
			// mode.
			if(products.length==0 && byDecl) {
				KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
						lng("No available product found for this declaration reference"), lng("error"), -1,
						1);
				return;
			}
			if(products.length==0 && !byDecl) {
				KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
						lng("No available product found for the given company and warehouse"), lng("error"), -1,
						1);
				return;
			}
		}
	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
