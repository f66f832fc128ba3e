package un.broker.admitmsel.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

import un.broker.admitmsel.C_AdmItmSel;
import un.broker.admitmsel.client.rules.R_ChkLanguage;
import un.broker.admitmsel.client.rules.R_EndOfTransaction;
import un.broker.admitmsel.client.rules.R_P_ExaminerAdmDetails;
import un.broker.admitmsel.client.rules.R_RetrieveDoc;
import un.broker.admitmsel.client.rules.R_SetLocale;
import un.broker.admitmsel.client.rules.R_ViewCriteria;

/**
 * Document client for document D_AdmItmSel.
 */
public class DC_AdmItmSel extends ClientDocument implements
        C_AdmItmSel {

    /**
     * Initializes the rules for this document.
     * 
     * @param doc
     *            document to apply rules to
     */
    @Override
    protected void initRules(Document doc) {
        // ... view criteria action request
        R_ViewCriteria r_ViewCriteria = new R_ViewCriteria();
        // The same R_ViewCriteria instance is registered for two events, the final-action request
        // and event 1025. It tells the two apart by event type, so both registrations must keep
        // pointing at this one rule.
        doc.addRule(r_ViewCriteria,
                KernelEventConstants.FINAL_ACTION_REQUESTED);
        // When the event is not a PrepareDocumentToSendEvent, R_ViewCriteria casts the event
        // source to D_AdmItmSel. So the source of event 1025 must be that document type.
        doc.addRule(r_ViewCriteria, 1025);

        // locale initialization rule
        doc.addRule(new R_SetLocale(),
                    KernelEventConstants.DOCUMENT_INIT);
    }

    /**
     * Initializes the rules for this document.
     * 
     * @param doc
     *            document to apply rules to
     * @param vd
     *            VD_AdmItmSel
     */
    protected void initRules(Document doc, VD_AdmItmSel vd) {
        // document initialisation rules
        doc.addRule(new R_ChkLanguage(vd, doc),
                KernelEventConstants.GUI_DOCUMENT_INIT);
        // end of transaction rule
        doc.addRule(new R_EndOfTransaction(vd),
                    KernelEventConstants.OPERATION_DONE);
        // ... retrieve document rule
        doc.addRule(new R_RetrieveDoc(vd, doc),
                2031);
        // Preview Examiner Administration Details
        doc.addRule(new R_P_ExaminerAdmDetails(vd, doc),
                new KernelEvent(2025));

    }
}
