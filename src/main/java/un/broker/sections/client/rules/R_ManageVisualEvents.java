/*
 * Each time a form gains focus, enables or disables operation event 1044 on the document that sent
 * the event: it is disabled while a VF_Sections form has focus and enabled for any other form. All
 * other events are ignored.
 */
package un.broker.sections.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.sections.C_Sections;
import un.broker.sections.client.VF_Sections;

public class R_ManageVisualEvents extends Rule implements C_Sections
{
    /**
     * Each call returns a new instance; the rule keeps no state, so separate instances act the
     * same.
     */
    public static final R_ManageVisualEvents sharedInstance()
    {
        return new R_ManageVisualEvents();
    }

    public void apply(KernelEvent e)
    {
        if (e instanceof GUIFormGainFocusEvent)
        {
            GUIFormGainFocusEvent ev    = (GUIFormGainFocusEvent)e;
            Document doc = (Document) ev.getSource();
            VisualForm vf = ev.getForm();

            if (vf instanceof VF_Sections)
                doc.setEnabledOperationEvent(1044, false);
            else
                doc.setEnabledOperationEvent(1044, true);
        }
    }
}
