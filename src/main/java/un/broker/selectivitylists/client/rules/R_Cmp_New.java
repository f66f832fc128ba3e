/*
 * Adds a new entry to the list shown by the selected form instead of editing an existing one. It
 * reuses R_Cmp_Update's event handling, validation and reset of the TMP entry. Only the
 * three-argument apply and check are overridden. apply creates a fresh document in the target
 * sub-dataset, copies the TMP fields into it with fillCmp and adds it. check adds a scan that
 * rejects a COD already present in the list.
 */
package un.broker.selectivitylists.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.DS_selectivitylistsCmp;
import un.broker.selectivitylists.DS_selectivitylistsCty;
import un.broker.selectivitylists.DS_selectivitylistsDec;
import un.broker.selectivitylists.DS_selectivitylistsTar;
import un.broker.selectivitylists.D_selectivitylists;
import un.broker.selectivitylists.client.VD_selectivitylists;
import un.broker.selectivitylists.client.VF_selectivitylistsCmp;
import un.broker.selectivitylists.client.VF_selectivitylistsCty;
import un.broker.selectivitylists.client.VF_selectivitylistsDec;
import un.broker.selectivitylists.client.VF_selectivitylistsTar;

public class R_Cmp_New extends R_Cmp_Update implements C_selectivitylists
{
	/**
	 * R_Cmp_Update keeps its own vd private, so this subclass holds the same reference to read the
	 * selected form.
	 */
	private VD_selectivitylists vd;

	public R_Cmp_New(VD_selectivitylists vd)
	{
		super(vd);
		this.vd = vd;
	}

	protected void apply(SubDataSet sds_cmp, int selectedRow, DataSet tmp_cmp)
	{
		VisualForm vf = vd.getSelectedForm();
		if (vf instanceof VF_selectivitylistsCmp)
		{
			// selectedRow is not read: the new document goes in through addDocument whatever row
			// is selected.
			DS_selectivitylistsCmp newCmp = (DS_selectivitylistsCmp) sds_cmp.createDocument();
			D_selectivitylists.fillCmp(tmp_cmp, newCmp);
			sds_cmp.addDocument(newCmp);
		}
		if (vf instanceof VF_selectivitylistsCty)
		{
			DS_selectivitylistsCty newCmp = (DS_selectivitylistsCty) sds_cmp.createDocument();
			D_selectivitylists.fillCmp(tmp_cmp, newCmp);
			sds_cmp.addDocument(newCmp);
		}
		if (vf instanceof VF_selectivitylistsDec)
		{
			DS_selectivitylistsDec newCmp = (DS_selectivitylistsDec) sds_cmp.createDocument();
			D_selectivitylists.fillCmp(tmp_cmp, newCmp);
			sds_cmp.addDocument(newCmp);
		}
		if (vf instanceof VF_selectivitylistsTar)
		{
			DS_selectivitylistsTar newCmp = (DS_selectivitylistsTar) sds_cmp.createDocument();
			D_selectivitylists.fillCmp(tmp_cmp, newCmp);
			sds_cmp.addDocument(newCmp);
		}

	}

	protected Object check(SubDataSet sds_cmp, DataSet tmp_cmp)
	{
		// The parent's mandatory and field-error checks run first; if COD passed the mandatory
		// check its content is non-null, so the equals call below cannot be made on null.
		Object message = super.check(sds_cmp, tmp_cmp);
		if (message == null)
		{
			Object cmp_cod = tmp_cmp.de("COD").getContent();
			Enumeration enume = sds_cmp.getAllElements();
			while (enume.hasMoreElements())
			{
				DataSet sec_cmp = (DataSet) enume.nextElement();
				// Codes are compared with equals on the raw content, with no trimming. The TAR
				// form goes through the parent's checkTar, so this duplicate scan does not run for
				// it.
				if (cmp_cod.equals(sec_cmp.de("COD").getContent()))
				{
					message = lng("This code already exists in the list");
					break;
				}
			}
		}
		return message;
	}

	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
