/*
 * Stand-in for the application server: what the reference-data binders
 * (sections, examiners, selectivity lists, parameters and criteria) share:
 * their keys are taken from the document's fields before it is stored, a
 * delete action removes the record, the key check finds a record with the
 * same keys, and the offices and administrations the user may work with come
 * from the settings (Client.user.offices, Client.administrations; empty: all).
 */
package so.kernel.server.binders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.BinderHandler;
import so.kernel.server.Record;
import un.globalConfig.util.GlobalConfigUtilities;

public abstract class ReferenceHandler extends BinderHandler {

    /** The key names and the data paths they come from, in pairs. */
    protected abstract String[] keyPaths();

    /** The final actions that delete the record. */
    protected int[] deleteActions() { return new int[] {261, 262}; }

    protected DataSet keysOf(DataSet data) {
        DataSet k = new DataSet("keys");
        String[] p = keyPaths();
        for (int i = 0; i < p.length; i += 2) {
            Data d = data.getData(p[i + 1]);
            k.add(p[i]).setContentSilently(d == null || d.getContent() == null ? null : d.getContent().toString().trim());
        }
        return k;
    }

    /** The stored record with the same keys as those the data gives (a key given empty: none), or null. */
    protected Record same(Document doc, DataSet data) {
        DataSet k = keysOf(data);
        String[] p = keyPaths();
        for (int i = 0; i < p.length; i += 2) if (data.getData(p[i + 1]) != null && k.de(p[i]).isEmpty()) return null;
        return server.find(doc.getBinderName(), k);
    }

    /** The key check: the keys of the stored record with the same keys (none: no data set). */
    protected DataSet keyCheck(Document doc, DataSet in) {
        Record r = same(doc, in);
        DataSet out = new DataSet();
        out.tryToSetContent(new DocumentRead_Item(r == null ? DocumentRead_Item.NOT_FOUND : DocumentRead_Item.FOUND,
                r == null ? null : (DataSet) r.keys.clone()));
        return out;
    }

    /** The offices the user may work in: the setting, else all offices of UN_CUO_TAB. */
    protected String offices() {
        return allowed("Client.user.offices", "UN_CUO_TAB");
    }

    /** The administrations the user may work for: the setting ("ALL", a list), else ALL. */
    protected String administrations() {
        String s = GlobalConfigUtilities.getProperty("Client.administrations");
        return s == null || s.trim().isEmpty() ? "ALL" : s.trim();
    }

    private String allowed(String key, String table) {
        String s = GlobalConfigUtilities.getProperty(key);
        if (s != null && !s.trim().isEmpty()) return s.trim();
        List<String> all = new ArrayList<>();
        for (Map<String, String> row : server.table(table)) all.add(row.values().iterator().next());
        return String.join(",", all);
    }

    protected DataSet answer(String field, Object value) {
        DataSet out = new DataSet();
        out.add(field).setContentSilently(value);
        return out;
    }

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        for (int id : deleteActions()) {
            if (id == fa.getID()) {
                Record r = doc.getInstanceId() == null ? null : server.findByInstance(doc.getBinderName(), doc.getInstanceId());
                if (r == null) throw new so.kernel.server.ServerException("Document not found");
                server.delete(r);
                return new DataSet();
            }
        }
        doc.getKeys().copyFrom(keysOf(doc));
        Record existing = same(doc, doc);
        if (existing != null && !existing.instanceId.equals(doc.getInstanceId())) {
            throw new so.kernel.server.ServerException("Document keys are not unique");
        }
        return super.finalAction(doc, fa);
    }
}
