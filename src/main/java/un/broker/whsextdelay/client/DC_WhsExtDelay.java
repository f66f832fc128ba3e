/*
 * Registers the client-side rules of the delay-extension document: a change to DLY/EXT recomputes
 * the new expiration date, event 2027 (fired by the page's Search button) loads declaration data,
 * and OPERATION_DONE shows the closing dialog. The one-argument initRules overload registers
 * nothing.
 */
package un.broker.whsextdelay.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.whsextdelay.C_WhsExtDelay;
import un.broker.whsextdelay.D_WhsExtDelay;
import un.broker.whsextdelay.client.rules.R_ComputeNewExpDate;
import un.broker.whsextdelay.client.rules.R_DeclInfo;
import un.broker.whsextdelay.client.rules.R_OperationDone;

public class DC_WhsExtDelay extends ClientDocument  implements C_WhsExtDelay
{
    void initRules(D_WhsExtDelay doc)
    {
    }
    
    void initRules(D_WhsExtDelay doc, VD_WhsExtDelay vd)
    {
        
        doc.
            ds("DLY").
                de("EXT").
                    addRule(new R_ComputeNewExpDate(doc), KernelEventConstants.DATA_CHANGED);
        
        // declaration info request fired by the search button
        doc.
            addRule(new R_DeclInfo(vd, doc), 2027);
        
        doc
        .addRule(new R_OperationDone(doc), KernelEventConstants.OPERATION_DONE);
    }
}
