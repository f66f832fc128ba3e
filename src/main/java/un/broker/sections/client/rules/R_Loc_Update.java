/*
 * Edits a location line of the section from the TMP data set. The final event handler first runs
 * check on TMP. If check returns a message, it is shown and TMP is kept so the user can correct
 * it. Otherwise the overridable apply step writes TMP into LOC, then TMP goes through fillLoc with
 * a null source, and TMP's COD field and the table are re-enabled.
 */
package un.broker.sections.client.rules;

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

import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;
import un.broker.sections.client.VD_Sections;
import un.broker.sections.client.VP_SectionsLoc;
import un.kernel.core.rules.KR_DataMandatory;

/**
 * This Rule is attached to :
 *
 *      Document : Doc Section
 *      SubDataSet : Loc
 *      Operation : edit
 *      Fields : edit,new
 *
 * Rule to modify a Loc line.
 *
 */
public class R_Loc_Update extends Rule implements C_Sections
{
   	private VD_Sections vd;

    public R_Loc_Update(VD_Sections vd)
    {
        this.vd = vd;
    }

    /**
     * Subclasses change only the two hooks, check and the three-argument apply, while the order of
     * steps here stays fixed.
     */
    protected final void apply(KernelEvent e)
    {
        if (e.getData() instanceof D_Sections)
        {
            D_Sections        doc           = (D_Sections) e.getData();
            VisualForm        vf            = (VisualForm) vd.getSelectedForm();
            VP_SectionsLoc    vp            = (VP_SectionsLoc) vf.getSelectedPage();
            DataSet           tmp_loc       = doc.ds("TMP");
            // For an update this index selects the LOC line to edit; R_Loc_New ignores it.
            int               selectedRow   = vp.getTable().getSelectedRow();
            SubDataSet        sds_loc       = (SubDataSet)doc.ds("LOC");
						Object 			  message		= null;

		 	message = check(sds_loc, tmp_loc);
						
			if(message != null)
			{
		    	// On a failed check TMP, COD and the table are left as they are.
		    	KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng("Location incorrect"),  -1, 0);
			}
			else
			{
				apply(sds_loc, selectedRow, tmp_loc);
				D_Sections.fillLoc(null, tmp_loc);
				tmp_loc.de("COD").setEnabled(true);
				vp.getTable().setEnabled(true);
			}
		}
    }

  	/**
   	 * This inner class is a callback used to check the errors of all leaf data fields
     */
	private class CheckError implements DataSet.RunnableOnData
	{
    	private Object message = null;

		public boolean check(Data data)
		{
    		// It returns true only while no message has been found, so a traversal can stop once
    		// one is found.
    		return(message == null);
		}

	    /**
	     * The document's messages and message destinations are walked side by side using the
	     * counter cpt. The first message whose destination's shadow source is this field is kept.
	     */
	    public void applyBeforeTree(Data data)
		{
			if((data instanceof DataField))
			{
  	      		if(data.getErrorStatus() == Data.ERROR)
    	    	{
        	    	int cpt = 0;
                	Enumeration enume = vd.getDocument().getMessageContainer().getMessages();
                	while(enume.hasMoreElements())
                	{
                    	Message msg = (Message)enume.nextElement();
                    	MessageDestination msg_dest = (MessageDestination)vd.getDocument().getMessageContainer().getMessageDestinationAt(cpt);
                	    if(msg_dest.getShadowSource() == data)
	                    {
    	                    message = msg.getMessage();
                			break;
                    	}
                    	cpt++;
                	}
				}
			}
		}

		public void applyAfterTree(Data data) {}
	}

	 /**
	  * The checks run in a fixed order: COD must be present, then NAM, then no TMP field may be in
	  * error. Only the first problem found is returned; null means TMP is valid.
	  */
	 protected Object check(SubDataSet sds_loc, DataSet tmp_loc)
	 {
	 	Object message = null;
				
			// Check for mandatory field : LOC
		message = getMandatoryMessage((DataField)tmp_loc.de("COD"));
		
		if(message == null)
			message = getMandatoryMessage((DataField)tmp_loc.de("NAM"));
				
				// Check of field errors : LOC
    	if(message == null)
		{
      		CheckError chk_error = new CheckError();
    	    tmp_loc.doDownwards(chk_error);
			message = chk_error.message;
		}
		
		return message;
	}

	/**
	 * Content that is null, empty or only spaces counts as missing. The mandatory message uses the
	 * field's human name, or its plain name when there is no human name.
	 */
	protected String getMandatoryMessage(DataField df)
	{
		String message = null;

    	if(df.getContent() == null  || "".equals(df.getString("").trim()))
		{
    		Object name = df.getHumanName();

        	if(name == null)
            	name = df.getName();

        	message = KR_DataMandatory.lng(name).getTranslation();
		}
		
		return message;
	}

    /**
     * The selected LOC row holds its own nested LOC sub data set, and TMP is copied into the first
     * entry of that nested set.
     */
    protected void apply(SubDataSet sds_loc, int selectedRow, DataSet tmp_loc)
	{
	    DataSet		      sec_loc       = (DataSet)sds_loc.getAllAt(selectedRow);
        SubDataSet        sds_sec_loc   = (SubDataSet)sec_loc.ds("LOC");
        DataSet		      loc           = (DataSet)sds_sec_loc.getAllAt(0);

        D_Sections.fillLoc(tmp_loc, loc);								
	}

    private static String lng ( String property )
    {
        return IntlObj.createMessage( "un.asybrk", property );
    }
}
