/*
 * When the Client.AW.DecStd.LICENCE property is "Y", counts the distinct TRADE licences attached
 * to all items and stores the count in PTY.NBR.LDL as original content. When the property is
 * missing or has any other value, the rule does nothing.
 */
package un.broker.asysad.client.rules;

import java.util.HashSet;
import java.util.Set;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_CountImpLic extends Rule implements C_asysad {

	D_asysad doc;

	public R_CountImpLic(D_asysad doc)
	{
		this.doc=doc;
	}

	@Override
	public void apply(KernelEvent e) {
		String licence = GlobalConfigUtilities.getProperty("Client.AW.DecStd.LICENCE");

		if(licence==null || !licence.trim().equalsIgnoreCase("Y"))
			return;

		KNumberedSubDataSet sds_itm = (KNumberedSubDataSet) doc.ds("ITM");
		KNumberedSubDocument itm = null;
		Set<String> licences = new HashSet<String>();

		for (int i = 1; i <= sds_itm.countDocuments(); i++) {
			itm = sds_itm.at(i);
			KNumberedSubDataSet atd_sds = (KNumberedSubDataSet)itm.ds("ATD").ds("DOC");
			// Attached documents are numbered from 1 inside each item.
			for (int j = 1; j <= atd_sds.countDocuments(); j++) {
				KNumberedSubDocument att = atd_sds.getDocument(j);
				if(!isEmpty(att.de("AUT")))
				if(att.de("AUT").getString("").equals("TRADE")) {
					// Each licence is keyed by authority plus reference, so the same reference on
					// two items counts once. For example, "TRADE"+"L1" appearing twice and
					// "TRADE"+"L2" once give 2.
					licences.add(att.de("AUT").getString("")+att.de("REF").getString(""));
				}
			}
		}
		doc.ds("PTY").ds("NBR").de("LDL").tryToSetContent(licences.size());
		doc.ds("PTY").ds("NBR").de("LDL").changeOriginalContent();
	}

	/**
	 * Treats a null field, null content or an empty string as empty; any other content, including
	 * whitespace, is not empty.
	 */
	public boolean isEmpty(DataField d) {
		if(d == null)
			return true;
		else if(d.getContent() == null)
			return true;
		else if("".equals(d.getContent()))
			return true;
		else
			return false;
	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
