/*
 * Stand-in for the application server: the numbering series the user keeps
 * (binders "un.asybrk B_Reg", "B_Ast", "B_Exi"): a document is numbered from
 * the series of its office and year, whose current number then stands at it.
 */
package so.kernel.server.binders;

import so.kernel.core.DataSet;
import so.kernel.server.AppServer;
import so.kernel.server.Record;
import so.kernel.server.ServerException;

final class Series {

    private Series() { }

    /**
     * The next number of the latest series of the binder with these keys
     * (YER, SIT.COD, DTI...: path, value pairs), whose serial letter is set
     * at a path of the document; the series stands at that number. A
     * document with no series kept for its keys is refused, saying so.
     */
    static int next(AppServer server, String binder, String what, DataSet doc, String serPath, String... keys) throws ServerException {
        DataSet k = new DataSet("keys");
        for (int i = 0; i < keys.length; i += 2) AppServer.setPath(k, keys[i], keys[i + 1]);
        synchronized (server) {
            Record s = null;
            for (Record r : server.records(binder)) if (AppServer.matches(r, k)) s = r;
            if (s == null) {
                StringBuilder of = new StringBuilder();
                for (int i = 1; i < keys.length; i += 2) of.append(' ').append(keys[i]);
                throw new ServerException("No " + what + " numbering series is kept for" + of);
            }
            int n = s.get("SER.CUR").isEmpty() ? Integer.parseInt(s.get("SER.INI").isEmpty() ? "1" : s.get("SER.INI")) : Integer.parseInt(s.get("SER.CUR")) + 1;
            AppServer.setPath(s.data, "SER.CUR", String.valueOf(n));
            ExitNoteSupport.set(doc, serPath, s.get("CHR"));
            return n;
        }
    }
}
