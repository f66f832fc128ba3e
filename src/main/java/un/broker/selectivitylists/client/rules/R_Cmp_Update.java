/*
 * Validates the entry held in the TMP area of the selectivity-list document and writes it into the
 * list shown by the selected form. The final apply(KernelEvent) picks the TMP entry and the target
 * sub-dataset for that form, then runs check, or checkTar for TAR. Any failure is shown in an
 * error dialog with the message found. On success it calls the overridable three-argument apply,
 * then resets the TMP entry through fillCmp(null, ...) and re-enables the COD field and the table.
 * R_Cmp_New reuses this flow by overriding apply and check.
 */
package un.broker.selectivitylists.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Message;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.swing.KOptionPane;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;
import un.broker.selectivitylists.client.VD_selectivitylists;
import un.broker.selectivitylists.client.VF_selectivitylistsCmp;
import un.broker.selectivitylists.client.VF_selectivitylistsCty;
import un.broker.selectivitylists.client.VF_selectivitylistsDec;
import un.broker.selectivitylists.client.VF_selectivitylistsTar;
import un.broker.selectivitylists.client.VP_selectivitylistsCmp;
import un.broker.selectivitylists.client.VP_selectivitylistsCty;
import un.broker.selectivitylists.client.VP_selectivitylistsDec;
import un.broker.selectivitylists.client.VP_selectivitylistsTar;
import un.kernel.core.rules.KR_DataMandatory;

public class R_Cmp_Update extends Rule implements C_selectivitylists
{
	private VD_selectivitylists vd;

	// collects the message of the first field in error
	private class CheckError implements DataSet.RunnableOnData
	{

		/**
		 * Stays null until an erroneous field with a matching message is found; check answers true
		 * only while it is null.
		 */
		private Object message;

		public boolean check(Data data)
		{
			return message == null;
		}

		public void applyBeforeTree(Data data)
		{
			if (data instanceof DataField)
			{
				if (data.getErrorStatus() == Data.ERROR)
				{
					// Messages and their destinations are matched by position: cpt counts the
					// messages read so far and fetches the destination at the same index. The
					// first destination whose shadow source is this very field supplies the
					// message; if none matches, message stays null even though the field is in
					// error.
					int cpt = 0;
					for (Enumeration enume = vd.getDocument().getMessageContainer().getMessages(); enume.hasMoreElements();)
					{
						Message msg = (Message) enume.nextElement();
						MessageDestination msg_dest = vd.getDocument().getMessageContainer().getMessageDestinationAt(cpt);
						if (msg_dest.getShadowSource() == data)
						{
							message = msg.getMessage();
							break;
						}
						cpt++;
					}
				}
			}
		}

		/**
		 * Nothing is done after a subtree; all the work happens on the way down.
		 */
		public void applyAfterTree(Data data)
		{
		}
	}

	public R_Cmp_Update(VD_selectivitylists vd)
	{
		this.vd = vd;
	}

	/**
	 * Final, so subclasses change only the three-argument apply and the checks, never the dispatch
	 * by form.
	 */
	protected final void apply(KernelEvent e)
	{
		if (e.getData() instanceof D_selectivitylists)
		{
			D_selectivitylists doc = (D_selectivitylists) e.getData();
			VisualForm vf = vd.getSelectedForm();
			if (vf instanceof VF_selectivitylistsCmp)
			{
				VP_selectivitylistsCmp vp = (VP_selectivitylistsCmp) vf.getSelectedPage();
				// The TMP entry for this list supplies the values, and the CMP sub-dataset is
				// where they are written.
				DataSet tmp_cmp = doc.ds("TMP").ds("CMP");
				int selectedRow = vp.getTable().getSelectedRow();
				SubDataSet sds_cmp = (SubDataSet) doc.ds("CMP");
				Object message = check(sds_cmp, tmp_cmp);
				if (message != null)
				{
					// On failure nothing is written and TMP keeps the user's values for
					// correction.
					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng("Company code incorrect"), KOptionPane.DEFAULT_OPTION, KOptionPane.ERROR_MESSAGE);
				}
				else
				{
					// apply reads its values from TMP, so it must run before fillCmp(null,
					// tmp_cmp) refills TMP.
					apply(sds_cmp, selectedRow, tmp_cmp);
					D_selectivitylists.fillCmp(null, tmp_cmp);
					tmp_cmp.de("COD").setEnabled(true);
					vp.getTable().setEnabled(true);
				}

			}
			if (vf instanceof VF_selectivitylistsCty)
			{
				VP_selectivitylistsCty vp = (VP_selectivitylistsCty) vf.getSelectedPage();
				DataSet tmp_cmp = doc.ds("TMP").ds("CTY");
				int selectedRow = vp.getTable().getSelectedRow();
				SubDataSet sds_cmp = (SubDataSet) doc.ds("CTY");
				Object message = check(sds_cmp, tmp_cmp);
				if (message != null)
				{
					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng("Country code incorrect"), KOptionPane.DEFAULT_OPTION, KOptionPane.ERROR_MESSAGE);
				}
				else
				{
					apply(sds_cmp, selectedRow, tmp_cmp);
					D_selectivitylists.fillCmp(null, tmp_cmp);
					tmp_cmp.de("COD").setEnabled(true);
					vp.getTable().setEnabled(true);
				}

			}
			if (vf instanceof VF_selectivitylistsDec)
			{
				VP_selectivitylistsDec vp = (VP_selectivitylistsDec) vf.getSelectedPage();
				DataSet tmp_cmp = doc.ds("TMP").ds("DEC");
				int selectedRow = vp.getTable().getSelectedRow();
				SubDataSet sds_cmp = (SubDataSet) doc.ds("DEC");
				Object message = check(sds_cmp, tmp_cmp);
				if (message != null)
				{
					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng("Declarant code incorrect"), KOptionPane.DEFAULT_OPTION, KOptionPane.ERROR_MESSAGE);
				}
				else
				{
					apply(sds_cmp, selectedRow, tmp_cmp);
					D_selectivitylists.fillCmp(null, tmp_cmp);
					tmp_cmp.de("COD").setEnabled(true);
					vp.getTable().setEnabled(true);
				}

			}
			if (vf instanceof VF_selectivitylistsTar)
			{
				VP_selectivitylistsTar vp = (VP_selectivitylistsTar) vf.getSelectedPage();
				// Only the TAR branch moves focus to the page's first component, and it does so
				// before validation, whether or not validation passes.
				vp.focusFirstComponent();
				DataSet tmp_cmp = doc.ds("TMP").ds("TAR");
				int selectedRow = vp.getTable().getSelectedRow();
				SubDataSet sds_cmp = (SubDataSet) doc.ds("TAR");
				// checkTar requires COD only: there is no NAM check and no field-error scan.
				Object message = checkTar(sds_cmp, tmp_cmp);
				if (message != null)
				{
					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng("Commodity code incorrect"), KOptionPane.DEFAULT_OPTION, KOptionPane.ERROR_MESSAGE);
				}
				else
				{
					apply(sds_cmp, selectedRow, tmp_cmp);
					D_selectivitylists.fillCmp(null, tmp_cmp);
					tmp_cmp.de("COD").setEnabled(true);
					vp.getTable().setEnabled(true);
				}

			}

		}
	}

	protected Object check(SubDataSet sds_cmp, DataSet tmp_cmp)
	{
		// The order of checks decides which message is shown: an empty COD wins over an empty NAM,
		// and both win over field errors found by CheckError. sds_cmp is not read here; overrides
		// such as R_Cmp_New's duplicate scan use it.
		Object message = (String) getMandatoryMessage(tmp_cmp.de("COD"));
		if (message == null)
		{
			message = (String) getMandatoryMessage(tmp_cmp.de("NAM"));
		}

		if (message == null)
		{
			CheckError chk_error = new CheckError();
			tmp_cmp.doDownwards(chk_error);
			message = chk_error.message;
		}
		return message;
	}

	protected Object checkTar(SubDataSet sds_cmp, DataSet tmp_cmp)
	{
		Object message = (String) getMandatoryMessage(tmp_cmp.de("COD"));
		return message;
	}

	protected String getMandatoryMessage(DataField df)
	{
		String message = null;
		// A field counts as missing when its content is null or its string form is blank after
		// trimming, so a value of three spaces fails like an empty one.
		if (df.getContent() == null || "".equals(df.getString("").trim()))
		{
			// The human name is preferred in the message, with the internal field name as
			// fallback.
			Object name = df.getHumanName();
			if (name == null)
			{
				name = df.getName();
			}
			message = KR_DataMandatory.lng(name).getTranslation();
		}
		return message;
	}

	protected void apply(SubDataSet sds_cmp, int selectedRow, DataSet tmp_cmp)
	{
		// Edits in place: takes the element at selectedRow, its nested CMP sub-dataset and the
		// first entry there, which receives the TMP values. The selected row and a first nested
		// entry must both exist.
		DataSet sec_cmp = (DataSet) sds_cmp.getAllAt(selectedRow);
		SubDataSet sds_sec_cmp = (SubDataSet) sec_cmp.ds("CMP");
		DataSet cmp = (DataSet) sds_sec_cmp.getAllAt(0);

		D_selectivitylists.fillCmp(tmp_cmp, cmp);

	}

	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}

}
