/*
 * Fills the assessment view each time a form gains focus, but only when the document has a
 * transaction and the form is a VF_Asn. The handler copies the exporter or consignee code and name
 * into AST according to the flow flag. It then writes a "not yet assessed" label and a payment
 * situation label built from the to-be-paid amount and the receipt number. Finally it fills the
 * description of every item tax row and global tax row from UN_TAX_TAB, using a description column
 * picked by PTY.CLN and a date taken from PTY.WDE.
 */
package un.broker.asysad.client.rules;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.DS_AstTax;
import un.broker.asysad.DS_Gtx;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Asn;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

public class R_ManageAsnEvent extends Rule {
	private transient String toBePaid;
	/**
	 * Replaced in apply by the event source, so the constructor value is only used until the first
	 * event arrives.
	 */
	private transient D_asysad doc;
	private VD_asysad vd;
	/**
	 * Hold the tax row handled last by the loops in apply; they are reassigned for each row.
	 */
	private  DS_AstTax ast;
	private  DS_Gtx gtx;

	public R_ManageAsnEvent() {
		super();
	}

	public R_ManageAsnEvent(D_asysad doc, VD_asysad vd) {
		super();
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		String taxTab = "UN_TAX_TAB";
		// The cast expects only form-gain-focus events to reach this rule; any other event type
		// throws ClassCastException.
		GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e;
		doc = (D_asysad) ev.getSource();
		if (doc == null) {
			return;
		}
		if (doc.getTransaction() == null) {
			return;
		}
		VisualForm vf = ev.getForm();
		if (vf instanceof VF_Asn) {
			KNumberedSubDataSet ast_itx = (KNumberedSubDataSet) doc.ds("AST").ds("ITX");
			KNumberedSubDataSet glo_sds = (KNumberedSubDataSet) doc.ds("GTX").ds("GLT");

			// Flow "E" takes the exporter's company, "I" the consignee's, and any other value
			// (empty included) blanks both fields.
			if ("E".equals(doc.ds("PTY").de("FLW").getString("").trim())) {
				doc.ds("AST").de("CMP").copyFrom(doc.ds("CMP").ds("EXP").de("COD"));
				doc.ds("AST").de("NAM").copyFrom(doc.ds("CMP").ds("EXP").de("NAM"));
			} else {
				if ("I".equals(doc.ds("PTY").de("FLW").getString("").trim())) {
					doc.ds("AST").de("CMP").copyFrom(doc.ds("CMP").ds("CON").de("COD"));
					doc.ds("AST").de("NAM").copyFrom(doc.ds("CMP").ds("CON").de("NAM"));
				} else {
					doc.ds("AST").de("CMP").setString("");
					doc.ds("AST").de("NAM").setString("");
				}
			}

			if (doc.ds("IDE").ds("AST").de("NBR").getString("").trim().equals("")) {
				doc.ds("LBL").de("AST").setString(lng("**** DECLARATION NOT YET ASSESSED ****"));
				doc.ds("LBL").de("AST").changeOriginalContent();
			} // endif

			// An empty amount blanks the situation, a value starting with "-" selects refund
			// wording and anything else payment wording. In each case an empty receipt number
			// gives the "to be" form. For example, "-150.00" with no receipt gives "to be
			// refunded: ".
			if (("".equals(doc.ds("FIN").ds("AMT").de("TBP").getString("").trim()))) {
				doc.ds("AST").de("SIT").setString("");
				doc.ds("AST").de("SIT").changeOriginalContent();
			} else if (((doc.ds("FIN").ds("AMT").de("TBP").getString("").trim().length()) >= 1)
					&& ("-".equals(doc.ds("FIN").ds("AMT").de("TBP").getString("").substring(0, 1)))) {
				if (("".equals(doc.ds("IDE").ds("RCP").de("NBR").getString("")))) {
					doc.ds("AST").de("SIT").setString(lng("to be refunded:") + " ");
					doc.ds("AST").de("SIT").changeOriginalContent();
				} else {
					doc.ds("AST").de("SIT").setString(lng("refunded:") + " ");
					doc.ds("AST").de("SIT").changeOriginalContent();
				} // endif
			} else {
				if (("".equals(doc.ds("IDE").ds("RCP").de("NBR").getString("")))) {
					doc.ds("AST").de("SIT").setString(lng("to be paid:") + " ");
				} else {
					doc.ds("AST").de("SIT").setString(lng("paid:") + " ");
				} // endif
				doc.ds("AST").de("SIT").changeOriginalContent();
			} // endif

			// Column 0 reads TAX_DSC and column n reads TAX_DSC followed by n+1, so CLN 1 selects
			// TAX_DSC2.
			int index = doc.ds("PTY").de("CLN").getInt(0);
			String index_ = index == 0 ? "" : (index + 1) + "";
			// Lookups use today's date when no working date is set.
			Date wde = (Date) doc.ds("PTY").de("WDE").getContent();
			if (wde == null) {
				wde = Calendar.getInstance().getTime();
			}
			// Rows are numbered from 1. Only the first match found for a tax code is used, and DSC
			// keeps its old value when nothing matches.
			for (int i = 1; i <= ast_itx.countDocuments(); i++) {
				ast = (DS_AstTax) ast_itx.at(i);
				
				ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
				Iterator it = verifier.find(taxTab, wde, "TAX_DSC" + index_, "TAX_COD", ast.de("COD").getString(
						"").trim());
				if (it.hasNext()) {
					String tax_dsc = (String) it.next();
					ast.de("DSC").setString(tax_dsc);
				}
				if (it != null) {
					// Each lookup iterator is closed after use so that one lookup per row does not
					// leave iterators open.
					verifier.closeIterator(it);
				}
			}

			// Same lookup as above, applied to the global tax rows in GTX.GLT.
			for (int i = 1; i <= glo_sds.countDocuments(); i++) {
				gtx = (DS_Gtx) ((glo_sds.at(i)));
				ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
				Iterator it = verifier.find(taxTab, wde, "TAX_DSC" + index_, "TAX_COD", gtx.de("COD").getString(
						"").trim());
				if (it.hasNext()) {
					String dsc = (String) it.next();
					gtx.de("DSC").setString(dsc);
				}
				if (it != null) {
					verifier.closeIterator(it);
				}
			}

		} // endif VF_Asn_Form
	}

	/**
	 * Resolves a key against the "un.asybrk" message bundle so that labels appear in the user's
	 * language.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
