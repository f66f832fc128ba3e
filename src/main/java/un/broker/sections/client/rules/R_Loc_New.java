/*
 * Adds a new location line to the section instead of editing the selected one. It reuses
 * R_Loc_Update's flow but overrides two steps: the apply step creates, fills and appends a fresh
 * LOC document, and the check step adds a duplicate-code test after the base checks.
 */
package un.broker.sections.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;

import un.broker.sections.C_Sections;
import un.broker.sections.DS_SectionsLoc;
import un.broker.sections.D_Sections;
import un.broker.sections.client.VD_Sections;

/**
 * This Rule is attached to :
 *
 *      Document : Doc Section
 *      SubDataSet : Loc
 *      Operation: New,Modify
 *      Fields : New,Modify
 * 
 * Rule to create a Loc line.
 * 
 */
public class R_Loc_New extends R_Loc_Update implements C_Sections
{
    public R_Loc_New(VD_Sections vd)
    {
		super(vd);
	}

    protected void apply(SubDataSet sds_loc, int selectedRow, DataSet tmp_loc)
    {
        // The selected row is ignored here; the new line is always appended at the end.
        DS_SectionsLoc loc = (DS_SectionsLoc)sds_loc.createDocument(); 
        D_Sections.fillLoc(tmp_loc, loc);
        sds_loc.addDocument(loc);
    }

    protected Object check(SubDataSet sds_loc, DataSet tmp_loc)
    {
        Object message = super.check(sds_loc, tmp_loc);
		if(message == null)
        {
			// The base check has already rejected a missing COD, so loc_cod is not null at this
			// point.
			Object loc_cod = tmp_loc.de("COD").getContent();
            Enumeration enume = sds_loc.getAllElements();
            // Each existing line's COD is compared with equals. For example, with "A1" already in
            // the list and "A1" in TMP, the loop returns the "already exists" message.
            while(enume.hasMoreElements())
            {
                DataSet sec_loc = (DataSet)enume.nextElement();
                if(loc_cod.equals(sec_loc.de("COD").getContent()))
                {
                    message = lng("This location already exists in the list");
                    break;
                }
            }
        }
		return message;
    }

    private static String lng ( String property )
    {
        return IntlObj.createMessage( "un.asybrk", property );
    }
}
