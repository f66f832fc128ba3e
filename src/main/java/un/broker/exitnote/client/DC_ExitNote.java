/*
 * Attaches the exit note's client rules to the D_ExitNote document, to its fields and to its
 * events. The two-argument initRules is the one that registers anything, because several rules
 * need the visual document. Verification rules go on IDE.CUO.COD, DEC.COD and SHD.COD.
 * End-of-operation handling goes on OPERATION_DONE, and the custom events 2025 and 2024 are mapped
 * to the two print rules.
 */
package un.broker.exitnote.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;

import un.broker.exitnote.C_ExitNote;
import un.broker.exitnote.D_ExitNote;
import un.broker.exitnote.client.rules.PR_ExitNote;
import un.broker.exitnote.client.rules.R_ChkAuthorisedOffice;
import un.broker.exitnote.client.rules.R_ChkDec;
import un.broker.exitnote.client.rules.R_ChkLanguage;
import un.broker.exitnote.client.rules.R_EndOfTransaction;
import un.broker.exitnote.client.rules.R_SelectDeclarations;
import un.broker.exitnote.client.rules.VR_Done;

/**
 * Client document of the exit note: joins its rules to the document and screens.
 */
public class DC_ExitNote extends ClientDocument implements C_ExitNote {

    /**
     * This overload registers no rules.
     */
    void initRules(D_ExitNote doc) {
    }

    void initRules(D_ExitNote doc, VD_ExitNote vd) {
        doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
        doc.ds("IDE").ds("CUO").de("COD").addRule(new R_ChkAuthorisedOffice(), KernelEventConstants.DATA_VERIFY);
        // Two rules listen for OPERATION_DONE: the end-of-transaction dialog and VR_Done.
        doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
        doc.addRule(new VR_Done(doc, vd), KernelEventConstants.OPERATION_DONE);

        final Rule r_ChkDec = new R_ChkDec(doc);
        // DEC.COD gets two DATA_VERIFY rules: this check and the declaration selection added
        // below.
        doc.ds("DEC").de("COD").addRule(r_ChkDec, KernelEventConstants.DATA_VERIFY);

        // the declarations of the declarant (and shed) are offered once it is known
        final Rule r_selectDeclarations = new R_SelectDeclarations();
        // One R_SelectDeclarations instance serves both DEC.COD and SHD.COD, so a change to either
        // field re-runs the same selection.
        doc.ds("DEC").de("COD").addRule(r_selectDeclarations, KernelEventConstants.DATA_VERIFY);
        doc.ds("SHD").de("COD").addRule(r_selectDeclarations, KernelEventConstants.DATA_VERIFY);

        // condensed print (as seen) and the exit note document
        doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(2025));
        doc.addRule(new PR_ExitNote(doc), new KernelEvent(2024));
    }
}
