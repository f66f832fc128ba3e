package un.broker.printmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualDocument;
import so.kernel.client.OSBrowser;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.BinderShortcut;
import so.kernel.core.DataSet;
import so.kernel.core.events.NotifyEvent;
import so.kernel.server.AppServer;
import un.broker.testing.Desk;

class PrinterManagerTest {

    @Test
    void printsADeclarationAndClosesWhenTheJobIsDone() {
        DesktopMain d = Desk.desktop();
        DataSet hidden = new DataSet("hidden");
        String[] paths = {"EDOC", "SAD", "KEY.CUO", "CUO01", "KEY.NBR", "REF-0001", "normal.CUO.COD", "CUO01",
            "normal.CUO.NAM", "Port office", "normal.REG.SER", "C", "normal.REG.NBR", "1", "normal.REG.DAT", "14/11/2026",
            "normal.AST.SER", "L", "normal.AST.NBR", "1", "normal.AST.DAT", "15/11/2026", "normal.DEC.COD", "DEC001",
            "normal.DEC.REF.NBR", "REF-0001", "normal.DEC.REF.YER", "2026"};
        for (int i = 0; i < paths.length; i += 2) AppServer.setPath(hidden, paths[i], paths[i + 1]);
        AppServer.setPath(hidden, "KEY.instanceId", Integer.valueOf(7));
        int shown = OSBrowser.getDisplayed().size();
        BinderShortcut b = BinderShortcut.get("un.asybrk B_PrinterManager").withData("hidden", hidden);
        ClientDocument dc = d.startOperation(b, "Print", null);
        AsynchronousRule.awaitAll();
        assertEquals(shown + 2, OSBrowser.getDisplayed().size());
        assertEquals("REF-0001", dc.getDocument().ds("DEC").de("REF").getString());
        DataSet progress = new DataSet();
        progress.add("PROGRESS_INFORMATION").tryToSetContent(Integer.valueOf(100));
        progress.add("PROGRESS_KEY").tryToSetContent(Integer.valueOf(7));
        ((KVisualDocument) dc.getVisualDocument()).notify(new NotifyEvent(AppServer.get(), 2026, progress));
        assertNull(d.getClientDocument(dc.getDocument()));
    }
}
