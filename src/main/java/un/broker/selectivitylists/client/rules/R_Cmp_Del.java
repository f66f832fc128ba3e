/*
 * Deletes the rows selected in the active list form's table from the matching sub-dataset (CMP,
 * CTY, DEC or TAR) of the selectivity-list document. apply checks that the event carries a
 * D_selectivitylists, asks the visual document for its selected form and page, and reads the
 * table's selected row indexes. An empty selection shows a warning naming the kind of entry.
 * Otherwise one yes/no confirmation covers all selected rows, and only a yes leads to the deletes.
 * Each table row index is used directly as a position in the sub-dataset, so table order must
 * match dataset order.
 */
package un.broker.selectivitylists.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.interfaces.DocumentInterface;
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

public class R_Cmp_Del extends Rule implements C_selectivitylists
{
	/**
	 * Visual document whose currently selected form and page decide which list is edited; it is
	 * read again on every event rather than caching a form.
	 */
	private VD_selectivitylists vd;

	public R_Cmp_Del(VD_selectivitylists vd)
	{
		this.vd = vd;
	}

	protected void apply(KernelEvent e)
	{
		// Events whose data is not this document type are ignored without any dialog.
		if (e.getData() instanceof D_selectivitylists)
		{
			D_selectivitylists doc = (D_selectivitylists) e.getData();
			VisualForm vf = vd.getSelectedForm();
			if (vf instanceof VF_selectivitylistsCmp)
			{
				VP_selectivitylistsCmp vp = (VP_selectivitylistsCmp) vf.getSelectedPage();
				int[] selectedRows = vp.getTable().getSelectedRows();
				if (selectedRows != null && selectedRows.length > 0)
				{
					int i = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Please confirm the delete!"), "", KOptionPane.YES_NO_OPTION,
							KOptionPane.PLAIN_MESSAGE);
					// Any answer other than yes deletes nothing and shows no further message.
					if (i == KOptionPane.YES_OPTION)
					{
						// delete from the last selected row so earlier indices stay valid
						for (int cpt = selectedRows.length - 1; cpt >= 0; cpt--)
						{
							SubDataSet cmp = (SubDataSet) doc.ds("CMP");
							// getAllAt returns the element at the table row's index, and
							// deleteDocument removes that element from the CMP sub-dataset.
							cmp.deleteDocument((DocumentInterface) cmp.getAllAt(selectedRows[cpt]));
						}
					}
				}
				else
				{
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No company is selected"));
				}
			}
			if (vf instanceof VF_selectivitylistsCty)
			{
				VP_selectivitylistsCty vp = (VP_selectivitylistsCty) vf.getSelectedPage();
				int[] selectedRows = vp.getTable().getSelectedRows();
				if (selectedRows != null && selectedRows.length > 0)
				{
					int i = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Please confirm the delete!"), "", KOptionPane.YES_NO_OPTION,
							KOptionPane.PLAIN_MESSAGE);
					if (i == KOptionPane.YES_OPTION)
					{
						// Same descending walk as in the CMP branch: with rows {1, 3} selected,
						// index 3 is removed first, then 1, which still names the row it named
						// before.
						for (int cpt = selectedRows.length - 1; cpt >= 0; cpt--)
						{
							SubDataSet cmp = (SubDataSet) doc.ds("CTY");
							cmp.deleteDocument((DocumentInterface) cmp.getAllAt(selectedRows[cpt]));
						}
					}
				}
				else
				{
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No country is selected"));
				}
			}
			if (vf instanceof VF_selectivitylistsDec)
			{
				VP_selectivitylistsDec vp = (VP_selectivitylistsDec) vf.getSelectedPage();
				int[] selectedRows = vp.getTable().getSelectedRows();
				if (selectedRows != null && selectedRows.length > 0)
				{
					int i = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Please confirm the delete!"), "", KOptionPane.YES_NO_OPTION,
							KOptionPane.PLAIN_MESSAGE);
					if (i == KOptionPane.YES_OPTION)
					{
						for (int cpt = selectedRows.length - 1; cpt >= 0; cpt--)
						{
							SubDataSet cmp = (SubDataSet) doc.ds("DEC");
							cmp.deleteDocument((DocumentInterface) cmp.getAllAt(selectedRows[cpt]));
						}
					}
				}
				else
				{
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No declarant is selected"));
				}
			}
			if (vf instanceof VF_selectivitylistsTar)
			{
				VP_selectivitylistsTar vp = (VP_selectivitylistsTar) vf.getSelectedPage();
				int[] selectedRows = vp.getTable().getSelectedRows();
				if (selectedRows != null && selectedRows.length > 0)
				{
					int i = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Please confirm the delete!"), "", KOptionPane.YES_NO_OPTION,
							KOptionPane.PLAIN_MESSAGE);
					if (i == KOptionPane.YES_OPTION)
					{
						for (int cpt = selectedRows.length - 1; cpt >= 0; cpt--)
						{
							SubDataSet cmp = (SubDataSet) doc.ds("TAR");
							cmp.deleteDocument((DocumentInterface) cmp.getAllAt(selectedRows[cpt]));
						}
					}
				}
				else
				{
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No commodity is selected"));
				}
			}

		}
	}

	/**
	 * Passes the English text as the property, with the un.asybrk domain, to
	 * IntlObj.createMessage; every dialog text in this rule goes through it.
	 */
	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}

}
