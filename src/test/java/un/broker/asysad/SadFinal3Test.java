package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import so.kernel.server.Record;
import un.broker.testing.Desk;

/** Final actions of the customs' control: examiners and rights, and the rule branches of the other final actions. */
class SadFinal3Test {

    static Record record(ClientDocument dc) {
        return AppServer.get().findByInstance("un.asybrk B_asysad", dc.getDocument().getInstanceId());
    }

    /**
     * At the airport office (CUO02) an import is selected at registration (UN_SEL_PRM): a blue laptop
     * declaration gets its examiners automatically at assessment (R_ExaminerAssignment), then the broker,
     * neither its examiner nor its chief examiner, may not re-route it (Client.IRrt = 1).
     */
    @Test
    void anExaminedDeclarationIsReroutedOnlyByItsExaminers() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadTaxationTest.declaration(d, "84713000", "1000");
        Document sad = dc.getDocument();
        sad.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO02");
        Desk.runFinalAction(dc, 276);
        Desk.answer("Do you really want to validate this declaration?", "OK");
        Desk.answer("Register is done.", "Exit");
        Desk.waitFor(() -> record(dc) != null && "Registered".equals(record(dc).status));
        assertEquals("Blue", record(dc).get("PTY.COL.DSC"));
        Record r = record(dc);
        d.close(sad);
        ClientDocument dc2 = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        Desk.runFinalAction(dc2, 259);
        Desk.answer("Do you really want to assess this declaration", "OK");
        Desk.answer("Assessment ref.", "Exit");
        Desk.waitFor(() -> "Assessed".equals(r.status));
        assertEquals("EXA1", r.get("EXA.CEX"));
        d.close(dc2.getDocument());
        ClientDocument dc3 = d.startOperation("un.asybrk B_asysad", "Control Results", r.keys);
        Desk.runFinalAction(dc3, 286);
        Desk.answer("Only the examiner or the chief examiner can re-route the declaration", "OK");
        Desk.waitFor(() -> "Stopped".equals(dc3.getLastError()));
        assertEquals("1", r.get("PTY.COL.IND"));
    }
}
