/*
 * Refreshes the document's TMP table, during the "Change" operation only, with the products a
 * warehouse holds for an owner. It clears the existing lines, then asks the server through middle
 * event 2026 with the warehouse code and owner code, and writes one numbered line per returned
 * product. A failed request is reported in a dialog and leaves the table empty.
 */
package un.broker.whschgowner.client.rules;

import java.math.BigDecimal;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.whschgowner.C_WhsChgOwner;
import un.broker.whschgowner.D_WhsChgOwner;
import un.broker.whschgowner.client.VD_WhsChgOwner;

public class R_GetItems extends Rule implements C_WhsChgOwner {
	VD_WhsChgOwner vd;
	D_WhsChgOwner doc;

	public R_GetItems(VD_WhsChgOwner vd, D_WhsChgOwner doc) {
		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		if (!"Change".equals(doc.getStartedOperation().getName()))
			return;
		String whs = doc.de("COD").getString("");
		String owner = doc.ds("OWN").de("COD").getString("");

		KNumberedSubDataSet prod = (KNumberedSubDataSet) doc.ds("TMP");
		int nbOfLines = prod.countDocuments();
		// The count is taken before deleting, and the first line is removed once per counted line.
		for (int i = 0; i < nbOfLines; i++)
			prod.deleteDocument(1);

		// Clearing happens before this test, so a blank warehouse or owner leaves an empty table
		// rather than the previous lines.
		if ("".equals(whs) || "".equals(owner))
			return;
		DataSet source = new DataSet();
		source.add("COD").tryToSetContent(whs);
		source.add("OWN").tryToSetContent(owner);
		TransactionEvent te = doc.applyMiddleEvent(2026, source);

		DataSet result = te.getResult();

		if (result == null) {
			KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Cannot retrieve warehouse information"),
					lng("error"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		if (result.de("ERROR") != null) {
			// The server's ERROR text is itself passed to lng as the message key.
			KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng(result.de("ERROR").getString("")),
					lng("error"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		if (result.de("PRODUCTS") == null) {
			KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Cannot retrieve warehouse information"),
					lng("error"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		String[][] products = (String[][]) (String[][]) result.de("PRODUCTS").getContent();
		KNumberedSubDataSet prod_sds = (KNumberedSubDataSet) doc.ds("TMP");
		KNumberedSubDocument prod_doc = null;

		for (int i = 0; i < products.length; i++) {
			prod_doc = prod_sds.at(i + 1);
			prod_doc.ds("normal").de("COD").tryToSetContent(products[i][0]);
			prod_doc.ds("normal").de("SPC").tryToSetContent(products[i][1]);
			prod_doc.ds("normal").de("CTY").tryToSetContent(products[i][2]);
			prod_doc.ds("normal").de("QTY").tryToSetContent(new BigDecimal(products[i][3]));
			prod_doc.ds("normal").de("UOM").tryToSetContent(products[i][4]);
		}
	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
