/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a binder as the
 * desktop knows it, read from the project's binder settings (binders.properties):
 * its name, title, classes, operations and their final actions, menu events
 * and finder fields.
 */
package so.kernel.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BinderShortcut {

    private static Map<String, BinderShortcut> all;

    private final Integer shortcutId;
    private final String binderName;
    private String title;
    private String documentClass;
    private String clientClass;
    private String visualClass;
    private final List<AbstractOperation> operations = new ArrayList<>();
    private final Map<Integer, String> events = new LinkedHashMap<>();
    private final Map<String, String> finderFields = new LinkedHashMap<>();
    private DataSet keys;

    private BinderShortcut(Integer shortcutId, String binderName) {
        this.shortcutId = shortcutId;
        this.binderName = binderName;
    }

    /** All the binders of the settings, by name. */
    public static synchronized Map<String, BinderShortcut> all() {
        if (all == null) {
            all = new LinkedHashMap<>();
            Properties p = new Properties();
            try (InputStream in = BinderShortcut.class.getResourceAsStream("/binders.properties")) {
                if (in != null) p.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("binders.properties", e);
            }
            for (String id : split(p.getProperty("binders", ""), ",")) {
                BinderShortcut b = new BinderShortcut(all.size() + 1, p.getProperty(id + ".name"));
                b.title = p.getProperty(id + ".title", b.binderName);
                b.documentClass = p.getProperty(id + ".document");
                b.clientClass = p.getProperty(id + ".client");
                b.visualClass = p.getProperty(id + ".visual");
                for (String op : split(p.getProperty(id + ".operations", ""), ",")) {
                    AbstractOperation o = new AbstractOperation(op);
                    o.setCreatesDocument("true".equals(p.getProperty(id + "." + op.replace(' ', '_') + ".new")));
                    for (String fa : split(p.getProperty(id + "." + op.replace(' ', '_') + ".actions", ""), ",")) {
                        String[] kv = fa.split(":", 2);
                        o.getFinalActions().add(new Operation(Integer.parseInt(kv[0].trim()), kv[1].trim()));
                    }
                    b.operations.add(o);
                }
                for (String ev : split(p.getProperty(id + ".events", ""), ",")) {
                    String[] kv = ev.split(":", 2);
                    b.events.put(Integer.parseInt(kv[0].trim()), kv[1].trim());
                }
                for (String f : split(p.getProperty(id + ".finder", ""), ",")) {
                    String[] kv = f.split(":", 2);
                    b.finderFields.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : kv[0].trim());
                }
                all.put(b.binderName, b);
            }
        }
        return all;
    }

    private static List<String> split(String s, String sep) {
        List<String> out = new ArrayList<>();
        for (String x : s.split(sep)) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    /** The binder of that name or shortcut id, or null when no module here provides it. */
    public static BinderShortcut get(Object nameOrId) {
        BinderShortcut b = all().get(String.valueOf(nameOrId));
        if (b == null) for (BinderShortcut x : all().values()) if (x.shortcutId.toString().equals(String.valueOf(nameOrId))) return x;
        return b;
    }

    public Integer getShortcutId() { return shortcutId; }
    public String getBinderName() { return binderName; }
    public String getDescription() { return title; }
    public String getTitle() { return title; }
    public String getDocumentClass() { return documentClass; }
    public String getClientClass() { return clientClass; }
    public String getVisualClass() { return visualClass; }
    public Operations getOperations() { return new Operations(operations); }
    public Map<Integer, String> getEvents() { return events; }
    public Map<String, String> getFinderFields() { return finderFields; }
    public DataSet getKeys() { return keys; }

    public AbstractOperation getOperation(String name) {
        for (AbstractOperation o : operations) if (o.getName().equals(name)) return o;
        return null;
    }

    /** A copy of this binder's entry that opens with the given keys. */
    public BinderShortcut withKeys(DataSet keys) {
        BinderShortcut b = new BinderShortcut(shortcutId, binderName);
        b.title = title; b.documentClass = documentClass; b.clientClass = clientClass; b.visualClass = visualClass;
        b.operations.addAll(operations); b.events.putAll(events); b.finderFields.putAll(finderFields);
        b.keys = keys;
        return b;
    }

    /** Whether the user may run the operation (settings: rights.denied = binder:operation list). */
    public boolean checkAccessRight(String operation) {
        return getOperation(operation) != null && ClientBinderInfo.isAllowed(binderName, operation);
    }

    /** The data the opener handed over through tmp (e.g. "hidden") as a field, or null. */
    public DataField getData(String name) { return tmpData.containsKey(name) ? new DataField(name, tmpData.get(name)) : null; }

    private final java.util.Map<String, Object> tmpData = new java.util.HashMap<>();
    /** Data handed to the document opened through this shortcut. */
    public void tmp(String name, Object value) { tmpData.put(name, value); }
    public Object tmp(String name) { return tmpData.get(name); }

    /** Whether the user may run the operation of that number (its position, from 1). */
    public boolean checkAccessRight(int operationNumber) { return ClientBinderInfo.checkAccessRight(getShortcutId(), operationNumber); }
}
