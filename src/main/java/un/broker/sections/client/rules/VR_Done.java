/*
 * Keeps a section document. When applied, it casts the event to an operation-done event and
 * compares its final action ID with 260.
 */
package un.broker.sections.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;

public class VR_Done extends Rule implements C_Sections
{
    D_Sections doc;

    public VR_Done(D_Sections doc)
    {
        this.doc = doc;
    }

    public void apply(KernelEvent e)
    {
        OperationDoneEvent event    = (OperationDoneEvent)e;
        if (event.getFinalAction().getID() == 260)
        {
        }
    }
}
