/*
 * Deletes the rows selected in the location table of the section's current page from the LOC sub
 * data set, after the user confirms. It does nothing unless the event's data is a D_Sections. With
 * no row selected it shows a notice and stops.
 */
package un.broker.sections.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.interfaces.DocumentInterface;
import so.swing.KOptionPane;

import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;
import un.broker.sections.client.VD_Sections;
import un.broker.sections.client.VP_SectionsLoc;

/**
 * This Rule is attached to :
 *
 *      Document : Doc Section
 *      SubDataSet : Loc
 *      Operation : New,Modify
 *      Field : New,Modify, Delete
 *
 * Rule to delete a Loc line.
 *
 */
public class R_Loc_Del extends Rule implements C_Sections
{
   	private VD_Sections vd;

    public R_Loc_Del(VD_Sections vd)
    {
        this.vd = vd;
    }

    protected void apply(KernelEvent e)
    {
        if (e.getData() instanceof D_Sections)
        {
            D_Sections        doc           = (D_Sections) e.getData();
            VisualForm        vf            = vd.getSelectedForm();
            // The selected page is cast to VP_SectionsLoc, so this rule expects the location page
            // to be showing.
            VP_SectionsLoc    vp            = (VP_SectionsLoc) vf.getSelectedPage();
            int               selectedRows[] = null;

            selectedRows = vp.getTable().getSelectedRows();
            if ((selectedRows == null) || (selectedRows.length <= 0))
            {
               KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No location is selected"));
               return;
            }

            // Only an answer of 0 deletes; any other answer leaves the list unchanged.
            int i = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Please confirm the delete!"), "",  2, -1);
            if (i == 0)
            {
                // Rows are deleted from the highest index down, so removing a row never moves the
                // rows still waiting to be deleted. For example, with rows 1 and 3 selected, row 3
                // goes first and row 1 keeps its index.
                for (int cpt = selectedRows.length-1 ; cpt >= 0; cpt--)
                {
                    // LOC is fetched again on each pass, and each row is looked up by its original
                    // selected index.
                    SubDataSet loc = (SubDataSet) doc.ds("LOC");
                    loc.deleteDocument((DocumentInterface)loc.getAllAt(selectedRows[cpt]));
                }
            }
        }
    }

    private static String lng ( String property )
    {
        return IntlObj.createMessage( "un.asybrk", property );
    }
}
