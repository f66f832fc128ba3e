/*
 * Maintains attached documents per item through the temporary set TEM.ATD, which serves as the
 * edit buffer between the form and the rows in ITM[n].ATD.DOC. Add, update, select and remove
 * events move data between that buffer and the rows. The apply-control event checks every stored
 * row for a reference and, when required, a linked scan. Before any row is written, checkFields
 * validates the buffer and asks the server (event 11117) for a matching scan instance. When none
 * exists, it offers to open a scan upload prefilled from the buffer. getVP finds the
 * attached-document page so button visibility can follow the current state.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualBinderManager;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Att;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_AttDoc;
import un.broker.asysad.client.VP_AttDoc;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ManageAttDoc extends Rule implements C_asysad {

	private VD_asysad vd;
	/**
	 * Shared by all instances and reloaded from global configuration on every apply, before
	 * checkFields or the control loop read it. It is matched with String.contains, so any
	 * attached-document code found inside this text skips the scan check.
	 */
	private static String noScanRequired;

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

	public R_ManageAttDoc(VD_asysad vd) {
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		DataSet field = (DataSet) e.getSource();
		// The event source is either the whole document or a nested data set, whose owning
		// document is then used.
		D_asysad doc = (D_asysad.class.isInstance(field)) ? (D_asysad) field : (D_asysad) field.getDocument();

		DataField df = (DataField) doc.ds("IDE").ds("REG").de("DAT").clone();
		R_ApplyAfterUpgrade applyAfterUpdate = new R_ApplyAfterUpgrade(df);

		// A copy of the registration date is passed in, and the returned flag decides whether the
		// control event demands a scan.
		Boolean apply = applyAfterUpdate.isApplyControl();
		noScanRequired = GlobalConfigUtilities.getProperty("Client.AW.NoScanRequired");

		if ("Control Results".equals(doc.getOperationClassName())) {
			return;
		}

		DataSet tmp = doc.ds("TEM").ds("ATD");

		switch (e.getID()) {

			// Item number in the buffer is 1-based; the new row is created at count+1, filled from
			// the buffer, and the buffer is then cleared.
			case 3124: /* Add Attached document */
				if (checkFields(tmp, doc, e)) {
					KNumberedSubDocument itm = ((KNumberedSubDataSet) doc.ds("ITM")).getDocument(tmp.de("ITM").getInt(0));

					KNumberedSubDataSet sds = ((KNumberedSubDataSet) itm.ds("ATD").ds("DOC"));
					KNumberedSubDocument att = sds.at(sds.countDocuments() + 1);
					upd(tmp, att);
					clearFields(tmp);
				}
				break;

			// Here the event source is the attached-document row itself, and the list it is
			// deleted from belongs to its enclosing item.
			case 3125: /* Remove Attached document */
			{
				KNumberedSubDataSet sds = ((KNumberedSubDataSet) field.getAncestor(DS_Itm.class).ds("ATD").ds("DOC"));
				sds.deleteDocument((DS_Att) field);
				clearFields(tmp);
				break;
			}

			// Loads the selected row into the buffer; the second button flag turns false when the
			// row's RUL is "1".
			case 3126: /* Selected Attached document */

				updTempFields((DataSet) field, tmp);
				getVP().updVisibleButton(false, !"1".equals(field.de("RUL").getContent()));
				break;

			// Updates the row at buffer RNK. A missing rank reads as -1, so no row changes, but
			// the buffer is still cleared after validation passes.
			case 3127:
				if (checkFields(tmp, doc, e)) {
					if (tmp.de("RNK").getInt(-1) > 0) {
						KNumberedSubDocument itm = ((KNumberedSubDataSet) doc.ds("ITM")).getDocument(tmp.de("ITM").getInt(0));
						KNumberedSubDataSet sds = ((KNumberedSubDataSet) itm.ds("ATD").ds("DOC"));
						KNumberedSubDocument att = sds.getDocument(tmp.de("RNK").getInt());
						upd(tmp, att);
					}
					clearFields(tmp);
				}
				break;

			// Stops at the first failing row and loads it into the buffer so the error is shown on
			// the buffer's REF field. When all rows pass, execution falls into default, which only
			// breaks.
			case 49: // * Apply Control

				KNumberedSubDataSet itmSds = ((KNumberedSubDataSet) doc.ds("ITM"));

				for (int i = 1; i <= itmSds.countDocuments(); i++) {

					KNumberedSubDataSet attSds = ((KNumberedSubDataSet) itmSds.getDocument(i).ds("ATD").ds("DOC"));

					for (int j = 1; j <= attSds.countDocuments(); j++) {
						DataSet att = attSds.getDocument(j);
						if ("".equals(att.de("REF").getString("").trim())) {
							updTempFields(att, tmp);
							getVP().updVisibleButton(false, !"1".equals(att.de("RUL").getContent()));
							setError(tmp.de("REF"), lng("Attached Document Reference is Mandatory"), KernelEventConstants.DATA_VERIFY);
							return;
						}

						boolean isValDec = noScanRequired.contains(att.de("COD").getString(""));

						// A scan is required only when all four conditions hold: no scan id is
						// linked, AUT is empty, the upgrade flag is on, and the code is not
						// exempt.
						if ("".equals(att.de("SCAN_EDOC").getString("").trim()) && (att.de("AUT").getContent() == null) && apply && !isValDec) {
							updTempFields(att, tmp);
							getVP().updVisibleButton(false, !"1".equals(att.de("RUL").getContent()));
							setError(tmp.de("REF"), lng("No scan document referenced for this attached document."), KernelEventConstants.DATA_VERIFY);
							return;
						}
					}
				}

			default:
				break;
		}
	}

	/**
	 * Checks run in a fixed order; the first failure shows an error dialog and returns false, so
	 * nothing is written. Item number must be from 1 to the current item count.
	 */
	private boolean checkFields(DataSet tmp, D_asysad doc, KernelEvent e) {

		int itemNumber = tmp.de("ITM").getInt(0);

		if (itemNumber < 1 || itemNumber > ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments()) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Invalid item number"), lng("ERROR"),
					0);
			return false;
		}

		if ("".equals(tmp.de("COD").getString(""))) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Attached Document Code is mandatory"),
					lng("ERROR"), 0);
			return false;
		}

		if ("".equals(tmp.de("REF").getString(""))) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Reference is mandatory"), lng("ERROR"),
					0);
			return false;
		}

		if ("".equals(tmp.de("DAT").getString(""))) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Reference date is mandatory"),
					lng("ERROR"), 0);
			return false;
		}

		if ("".equals(doc.ds("DEC").de("COD").getString(""))) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declarant code must be entered"),
					lng("ERROR"), 0);
			return false;
		}

		boolean isValDec = noScanRequired.contains(tmp.de("COD").getString(""));

		// Scan lookup runs only when AUT is empty and the code is not exempt; the request carries
		// declarant, code, reference and date in an SCN segment.
		if ((tmp.de("AUT").getContent() == null) && !isValDec) {
			DataSet source = new DataSet();
			source.seg("SCN").add("DEC");
			source.ds("SCN").add("COD");
			source.ds("SCN").add("REF");
			source.ds("SCN").add("DAT");
			source.ds("SCN").de("DEC").tryToSetContent(doc.ds("DEC").de("COD").getContent());
			source.ds("SCN").de("COD").tryToSetContent(tmp.de("COD").getContent());
			source.ds("SCN").de("REF").tryToSetContent(tmp.de("REF").getContent());
			source.ds("SCN").de("DAT").tryToSetContent(tmp.de("DAT").getContent());

			// The four fields used in the lookup are grouped here so a server failure is reported
			// on all of them.
			MessageDestination md = getList(new MessageDestination[] { doc.ds("DEC").de("COD"), tmp.de("COD"),
					tmp.de("DAT"), tmp.de("REF") });

			TransactionEvent te = doc.applyMiddleEvent(11117, source);

			if ((te.getException() != null) || (te.getResult() == null)) {
				setError(md, lng("System error: Server exception in rule un.broker.asysad.client.rules.R_ChkScan"), e);
			} else if (te.getResult().de("instanceId") == null) {
				// Answer 0 is the first dialog option. It opens a new scan operation with the
				// lookup fields copied in and locked. Either answer returns false, so the row is
				// saved only after a later attempt finds the scan.
				int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Error: Scan document not found!\nWould you like to upload documents now?"),
						lng("Scan Documents Upload"), 0);
				if (answer == 0) {
					DataSet scan = new DataSet();
					StartOperationEvent soe = new
							StartOperationEvent(scan, "un.asyscan.scan.D_Scan", "New");
					if ((soe.getShortcut() != null) && (soe.getOperation() != null)) {
						VisualDocument vd_report = (VisualDocument)
								VisualBinderManager.startUserTransactionVisualBinder(soe.getShortcut(), soe.getOperation());
						Document doc_report = vd_report.getDocument();
						try {
							doc_report.ds("DEC").de("COD").setEnabled(false);
							doc_report.ds("DOC").de("COD").setEnabled(false);
							doc_report.ds("DOC").de("REF").setEnabled(false);
							doc_report.ds("DOC").de("DAT").setEnabled(false);
							doc_report.ds("DEC").de("COD").tryToSetContent(doc.ds("DEC").de("COD").getContent());
							doc_report.ds("DOC").de("COD").tryToSetContent(tmp.de("COD").getContent());
							doc_report.ds("DOC").de("REF").tryToSetContent(tmp.de("REF").getContent());
							doc_report.ds("DOC").de("DAT").tryToSetContent(tmp.de("DAT").getContent());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return false;
					}
				}
				return false;
			} else {
				// The found instance id is kept in the buffer so that upd copies it onto the row.
				tmp.de("SCAN_EDOC").tryToSetContent(te.getResult().de("instanceId").getContent());
			}
		}

		return true;
	}

	/**
	 * Empties every buffer field, drops messages on REF such as the control error, and shows both
	 * buttons again.
	 */
	private void clearFields(DataSet tmp) {
		tmp.de("ITM").tryToSetContentNull();
		tmp.de("COD").tryToSetContentNull();
		tmp.de("NAM").tryToSetContentNull();
		tmp.de("AUT").tryToSetContentNull();
		tmp.de("REF").tryToSetContentNull();
		tmp.de("DAT").tryToSetContentNull();
		tmp.de("RUL").tryToSetContentNull();
		tmp.de("IMG").tryToSetContentNull();
		tmp.de("RNK").tryToSetContentNull();
		tmp.de("REF").clearMessages(KernelEventConstants.IMPOSSIBLE_EVENT);
		tmp.de("SCAN_EDOC").tryToSetContentNull();

		getVP().updVisibleButton(true, true);

	}

	/**
	 * Returns the first page of the first VF_AttDoc form, or null when the document has no such
	 * form.
	 */
	private VP_AttDoc getVP() {

		for (int i = 0; i < vd.getVisualFormCount(); i++) {
			if (VF_AttDoc.class.isInstance(vd.getVisualFormAt(i))) {
				return (VP_AttDoc) vd.getVisualFormAt(i).getVisualPageAt(0);
			}
		}

		return null;
	}

	/**
	 * Copies the edit fields onto a row; ITM and RNK are not copied because they only locate the
	 * row.
	 */
	private void upd(DataSet tmp, DataSet att) {
		att.de("COD").tryToSetContent(tmp.de("COD").getContent());
		att.de("NAM").tryToSetContent(tmp.de("NAM").getContent());
		att.de("AUT").tryToSetContent(tmp.de("AUT").getContent());
		att.de("REF").tryToSetContent(tmp.de("REF").getContent());
		att.de("DAT").tryToSetContent(tmp.de("DAT").getContent());
		att.de("RUL").tryToSetContent(tmp.de("RUL").getContent());
		att.de("IMG").tryToSetContent(tmp.de("IMG").getContent());
		att.de("SCAN_EDOC").tryToSetContent(tmp.de("SCAN_EDOC").getContent());
	}

	/**
	 * Reverse of upd, and it also records the enclosing item's rank in ITM and the row's rank in
	 * RNK so a later update event (3127) writes back to the same row.
	 */
	private void updTempFields(DataSet field, DataSet tmp) {

		tmp.de("COD").tryToSetContent(field.de("COD").getContent());
		tmp.de("NAM").tryToSetContent(field.de("NAM").getContent());
		tmp.de("AUT").tryToSetContent(field.de("AUT").getContent());
		tmp.de("REF").tryToSetContent(field.de("REF").getContent());
		tmp.de("DAT").tryToSetContent(field.de("DAT").getContent());
		tmp.de("RUL").tryToSetContent(field.de("RUL").getContent());
		tmp.de("IMG").tryToSetContent(field.de("IMG").getContent());
		tmp.de("ITM").tryToSetContent(field.getAncestor(DS_Itm.class).de("RNK").getContent());
		tmp.de("RNK").tryToSetContent(field.de("RNK").getContent());
		tmp.de("SCAN_EDOC").tryToSetContent(field.de("SCAN_EDOC").getContent());

	}

}
