/*
 * Stand-in for the ASYCUDA application server, run in-process: a store of
 * documents per binder (seeded from seed/<binder>.txt for the documents only
 * the server creates), the reference tables (tables/<TAB>.csv), and one
 * handler per binder (so.kernel.server.binders.H_<binder>) for its middle
 * events and final actions.
 */
package so.kernel.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Operation;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.ServerEvent;

public class AppServer {

    private static AppServer instance;

    private final Map<String, List<Record>> store = new HashMap<>();
    private final Map<String, BinderHandler> handlers = new HashMap<>();
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private int nextInstance = 1;

    public static synchronized AppServer get() {
        if (instance == null) instance = new AppServer();
        return instance;
    }

    /** Starts again from the seed records (tests). */
    public static synchronized void reset() {
        instance = null;
    }

    /** The user of this session (setting Client.user). */
    public static String user() {
        String u = un.globalConfig.util.GlobalConfigUtilities.getProperty("Client.user");
        return u == null ? System.getProperty("user.name") : u;
    }

    /** The short name of a binder: "un.asybrk B_AdmItmSel" gives "AdmItmSel". */
    public static String shortName(String binder) {
        String s = binder == null ? "" : binder.substring(binder.indexOf(' ') + 1);
        return s.startsWith("B_") ? s.substring(2) : s;
    }

    public synchronized BinderHandler handler(String binder) {
        return handlers.computeIfAbsent(binder == null ? "" : binder, b -> {
            BinderHandler h;
            try {
                h = (BinderHandler) Class.forName("so.kernel.server.binders.H_" + shortName(b))
                        .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                h = new BinderHandler();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            h.setServer(this);
            return h;
        });
    }

    // ---- calls from the client ---------------------------------------------
    public TransactionEvent applyMiddleEvent(Document doc, int id, DataSet data) {
        try {
            DataSet res = handler(doc.getBinderName()).middleEvent(doc, id, data);
            return new TransactionEvent(res, id, res, null);
        } catch (Exception e) {
            return new TransactionEvent(doc, id, null, e);
        }
    }

    public ServerEvent finalAction(Document doc, Operation fa) throws Exception {
        DataSet res = handler(doc.getBinderName()).finalAction(doc, fa);
        return new CommitedServerEvent(res, fa.getID());
    }

    // ---- store ------------------------------------------------------------
    public synchronized List<Record> records(String binder) {
        String st = handler(binder).storeOf(binder); // a binder may show another's documents (e.g. their versions)
        return store.computeIfAbsent(st, b -> loadSeeds(b));
    }

    /** The record whose keys agree with the given ones (fields that both have and that are given). */
    public synchronized Record find(String binder, DataSet keys) {
        if (keys == null) return null;
        for (Record r : records(binder)) if (matches(r, keys)) return r;
        return null;
    }

    public synchronized Record findByInstance(String binder, String instanceId) {
        for (Record r : records(binder)) if (r.instanceId.equals(instanceId)) return r;
        return null;
    }

    public static boolean matches(Record r, DataSet keys) {
        boolean any = false;
        for (DataField f : keys.allFields()) {
            if (f.isEmpty()) continue;
            String path = relativePath(keys, f);
            if (r.keys.getData(path) == null) continue;
            if (!r.get("keys." + path).equalsIgnoreCase(f.getString("").trim())) return false;
            any = true;
        }
        return any;
    }

    /** Stores a document: a new record, or a new version of its record. */
    public synchronized Record save(Document doc, String status) {
        Record r = doc.getInstanceId() == null ? null : findByInstance(doc.getBinderName(), doc.getInstanceId());
        DataSet data = (DataSet) doc.getNormal().clone();
        DataSet keys = (DataSet) doc.getKeys().clone();
        if (r == null) {
            r = new Record(doc.getBinderName(), "I" + (nextInstance++), keys, data, status);
            records(doc.getBinderName()).add(r);
            doc.setInstanceId(r.instanceId);
        } else {
            r.versions.add(r.data);
            r.data = data;
            r.keys = keys;
            r.status = status;
        }
        r.history.add(status + " by " + user() + " on " + new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(now()));
        return r;
    }

    public synchronized void delete(Record r) {
        records(r.binder).remove(r);
    }

    /** Reads a record into a document. */
    public void load(Record r, Document doc) {
        doc.copyFrom(r.data);
        doc.getKeys().copyFrom(r.keys);
        doc.setInstanceId(r.instanceId);
        doc.setDocumentStatus(r.status);
        for (DataField f : doc.allFields()) f.changeOriginalContent();
        for (DataField f : doc.getKeys().allFields()) f.changeOriginalContent();
    }

    // ---- seeds and tables -------------------------------------------------
    private List<Record> loadSeeds(String binder) {
        List<Record> out = new ArrayList<>();
        InputStream in = AppServer.class.getResourceAsStream("/seed/" + shortName(binder) + ".txt");
        if (in == null) return out;
        String year = new java.text.SimpleDateFormat("yyyy").format(now()); // a seed's ${year}: the year the server starts in
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            DataSet keys = null, data = null;
            String status = null;
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#") || line.isEmpty()) continue;
                if (line.equals("---")) {
                    if (data != null) out.add(new Record(binder, "S" + (nextInstance++), keys, data, status));
                    keys = new DataSet("keys"); data = new DataSet(); status = null;
                    continue;
                }
                int eq = line.indexOf('=');
                String path = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim().replace("${year}", year);
                Object typed = value;
                if (path.endsWith(":date")) { // a date, written dd/MM/yyyy
                    path = path.substring(0, path.length() - 5);
                    typed = value.isEmpty() ? null : new java.text.SimpleDateFormat("dd/MM/yyyy").parse(value);
                }
                if (path.equals("status")) status = value;
                else if (path.startsWith("keys.")) setPath(keys, path.substring(5), typed);
                else setPath(data, path, typed);
            }
            if (data != null) out.add(new Record(binder, "S" + (nextInstance++), keys, data, status));
        } catch (Exception e) {
            throw new IllegalStateException("seed of " + binder, e);
        }
        return out;
    }

    /** Sets a dotted path in a plain data set, making the segments it needs. */
    public static void setPath(DataSet root, String path, Object value) {
        String[] parts = path.split("\\.");
        DataSet d = root;
        for (int i = 0; i < parts.length - 1; i++) {
            d = d instanceof KNumberedSubDataSet && parts[i].matches("\\d+")
                ? ((KNumberedSubDataSet) d).at(Integer.parseInt(parts[i])) : d.seg(parts[i]);
        }
        DataField f = d.add(parts[parts.length - 1]);
        f.setContentSilently(value);
        f.changeOriginalContent();
    }

    public static String relativePath(DataSet root, Data d) {
        StringBuilder sb = new StringBuilder(d.getName());
        for (DataSet p = d.getParent(); p != null && p != root; p = p.getParent()) sb.insert(0, p.getName() + ".");
        return sb.toString();
    }

    /** The rows of a reference table (tables/<name>.csv: a header line, then rows; ';' separates). */
    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, n -> {
            List<Map<String, String>> rows = new ArrayList<>();
            InputStream in = AppServer.class.getResourceAsStream("/tables/" + n + ".csv");
            if (in == null) return rows;
            try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String[] head = br.readLine().split(";", -1);
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.trim().isEmpty()) continue;
                    String[] v = line.split(";", -1);
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < head.length; i++) row.put(head[i].trim(), i < v.length ? v[i].trim() : "");
                    rows.add(row);
                }
            } catch (Exception e) {
                throw new IllegalStateException("table " + n, e);
            }
            return rows;
        });
    }

    /** The first row of a table whose column has the value, or null. */
    public Map<String, String> lookup(String table, String column, String value) {
        for (Map<String, String> row : table(table)) if (value != null && value.trim().equalsIgnoreCase(row.get(column))) return row;
        return null;
    }


    /** The server's clock: now, or the date/time of the setting "Server.now" (dd/MM/yyyy[ HH:mm]) when given. */
    public java.util.Date now() {
        String v = un.globalConfig.util.GlobalConfigUtilities.getProperty("Server.now");
        if (v != null && !v.trim().isEmpty()) {
            for (String f : new String[] {"dd/MM/yyyy HH:mm", "dd/MM/yyyy"}) {
                try { return new java.text.SimpleDateFormat(f).parse(v.trim()); } catch (java.text.ParseException e) { /* next */ }
            }
        }
        return new java.util.Date();
    }

    /** The record a known operation reads with these keys, as the binder's handler finds it. */
    public Record read(String binder, DataSet keys) {
        return handler(binder).read(binder, keys);
    }
}
