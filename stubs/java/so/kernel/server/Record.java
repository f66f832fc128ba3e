/*
 * Stand-in for the application server (in-process): one stored document of a
 * binder, with its keys, status and versions.
 */
package so.kernel.server;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.DataSet;

public class Record {

    public final String binder;
    public final String instanceId;
    public DataSet keys;
    public DataSet data;
    public String status;
    public final List<DataSet> versions = new ArrayList<>();
    public final List<String> history = new ArrayList<>();

    public Record(String binder, String instanceId, DataSet keys, DataSet data, String status) {
        this.binder = binder;
        this.instanceId = instanceId;
        this.keys = keys;
        this.data = data;
        this.status = status;
    }

    /** A field of the record ("keys.X" or a data path), as text ("" when empty). */
    public String get(String path) {
        DataSet root = data;
        if (path.startsWith("keys.")) { root = keys; path = path.substring(5); }
        so.kernel.core.Data d = root.getData(path);
        if (d instanceof so.kernel.core.DataField && d.getContent() != null) return ((so.kernel.core.DataField) d).getString("").trim(); // dates as dd/MM/yyyy
        return d == null || d.getContent() == null ? "" : String.valueOf(d.getContent()).trim();
    }
}
