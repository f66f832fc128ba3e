/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a named group
 * of data (segments and fields). Written from the callers in this project.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DataSet extends Data implements so.kernel.core.interfaces.DocumentInterface {

    /** Visitor of the data tree (see doDownwards). */
    public interface RunnableOnData {
        boolean check(Data data);
        void applyBeforeTree(Data data);
        void applyAfterTree(Data data);
    }

    protected LinkedHashMap<String, Data> children = new LinkedHashMap<>();
    private Object content;

    public DataSet() {
        super(null);
    }

    public DataSet(String name) {
        super(name);
    }

    // ---- navigation -------------------------------------------------------
    /** The data at a dotted path ("A.B.C"; a number selects a sub-document). */
    public Data getData(Object path) {
        if (path == null) return null;
        Data d = this;
        for (String part : path.toString().split("\\.")) {
            if (!(d instanceof DataSet)) return null;
            d = ((DataSet) d).child(part);
            if (d == null) return null;
        }
        return d;
    }

    protected Data child(String name) {
        return children.get(name);
    }

    /** This set's data under another name, as a view (their parent stays this set). */
    DataSet view(String name) {
        DataSet n = new DataSet(name) {
            @Override
            void childChanged(Data child) { }
        };
        n.children.putAll(children);
        n.setParent(this);
        return n;
    }

    public DataSet ds(String name) {
        Data d = name.indexOf('.') >= 0 ? getData(name) : child(name);
        return d instanceof DataSet ? (DataSet) d : null;
    }

    public DataField de(String name) {
        Data d = name.indexOf('.') >= 0 ? getData(name) : child(name);
        return d instanceof DataField ? (DataField) d : null;
    }

    public DataField findDataField(String path) {
        Data d = getData(path);
        return d instanceof DataField ? (DataField) d : null;
    }

    /** Adds (or returns the existing) field. */
    public DataField add(String name) {
        Data d = children.get(name);
        if (d instanceof DataField) return (DataField) d;
        DataField f = new DataField(name);
        addData(f);
        return f;
    }

    /** Adds (or returns the existing) segment. */
    public DataSet seg(String name) {
        Data d = children.get(name);
        if (d instanceof DataSet) return (DataSet) d;
        DataSet s = new DataSet(name);
        addData(s);
        return s;
    }

    public Data addData(Data d) {
        if (d.getName() == null) {
            // an unnamed set: its children are merged in
            if (d instanceof DataSet) for (Data c : ((DataSet) d).getChildren()) addData((Data) c.clone());
            return this;
        }
        children.put(d.getName(), d);
        d.setParent(this);
        return d;
    }

    public void removeData(String name) {
        Data d = children.remove(name);
        if (d != null) d.setParent(null);
    }

    public void clear() {
        children.clear();
    }

    public List<Data> getChildren() {
        return new ArrayList<>(children.values());
    }

    public Enumeration elements() {
        return new Vector<>(children.values()).elements();
    }

    public int size() {
        return children.size();
    }

    /** The data at a position (from 0) of this set. */
    public Data getDataPos(int pos) {
        List<Data> c = getChildren();
        return pos >= 0 && pos < c.size() ? c.get(pos) : null;
    }

    public int sizePos() {
        return getChildren().size();
    }

    public boolean isEmpty() {
        for (Data d : children.values()) {
            if (d instanceof DataField && !((DataField) d).isEmpty()) return false;
            if (d instanceof DataSet && !((DataSet) d).isEmpty()) return false;
        }
        return content == null;
    }

    // ---- content ----------------------------------------------------------
    @Override
    public Object getContent() { return content; }

    @Override
    public boolean tryToSetContent(Object value) {
        Object old = content;
        content = value;
        firePropertyChange("Content", old, value);
        return true;
    }

    void childChanged(Data child) {
        firePropertyChange("Content", null, child);
    }

    /** Visits this set and everything under it. */
    public void doDownwards(RunnableOnData r) {
        if (r.check(this)) r.applyBeforeTree(this);
        for (Data d : getChildren()) {
            if (d instanceof DataSet) ((DataSet) d).doDownwards(r);
            else if (r.check(d)) { r.applyBeforeTree(d); r.applyAfterTree(d); }
        }
        if (r.check(this)) r.applyAfterTree(this);
    }

    /** All the fields under this set. */
    public List<DataField> allFields() {
        List<DataField> out = new ArrayList<>();
        for (Data d : getChildren()) {
            if (d instanceof DataField) out.add((DataField) d);
            else out.addAll(((DataSet) d).allFields());
        }
        return out;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Data d : getChildren()) d.setEnabled(enabled);
    }

    /** Copies the content of the same-named data of another set, adding what is missing. */
    @Override
    public void copyFrom(Data other) {
        if (!(other instanceof DataSet)) return;
        DataSet o = (DataSet) other;
        content = o.content;
        for (Data od : o.getChildren()) {
            Data mine = children.get(od.getName());
            if (mine == null || mine.getClass() != od.getClass() && !(od instanceof DataSet && mine instanceof DataSet)) {
                if (mine instanceof DataField && od instanceof DataField) { mine.copyFrom(od); continue; }
                addData((Data) od.clone());
            } else {
                mine.copyFrom(od);
            }
        }
        firePropertyChange("Content", null, this);
    }

    @Override
    public Object clone() {
        DataSet c = (DataSet) super.clone();
        c.children = new LinkedHashMap<>();
        for (Data d : new ArrayList<>(children.values())) c.addData((Data) d.clone());
        return c;
    }

    /** Adds (or returns) a set of numbered sub-documents made like the given one. */
    public KNumberedSubDataSet numberedItm(String name, DataSet prototype) {
        Data d = children.get(name);
        if (d instanceof KNumberedSubDataSet) return (KNumberedSubDataSet) d;
        KNumberedSubDataSet s = new KNumberedSubDataSet(name, prototype.getClass());
        addData(s);
        return s;
    }

    /** The data set at a position (from 0) of this set. */
    public DataSet getDataSetAt(int pos) {
        Data d = getDataPos(pos);
        return d instanceof DataSet ? (DataSet) d : null;
    }

    /** The number of data in this set. */
    public int getSize() { return size(); }

    /** The current contents of all fields under this set become their original ones. */
    public void changeOriginalContent() {
        for (DataField f : allFields()) f.changeOriginalContent();
    }

    /** Adds (or returns) a field with a content. */
    public DataField add(String name, Object content) {
        DataField f = add(name);
        f.setContentSilently(content);
        return f;
    }

    /** The data set of a name (or dotted path), or null. */
    public DataSet getDataSet(String name) { return ds(name); }
    /** The names of the data of this set. */
    public Enumeration nameElements() { return new Vector<>(children.keySet()).elements(); }
    /** Finds a data by its dotted path. */
    public Data findData(String path) { return getData(path); }

    private transient List<so.kernel.core.events.special.DataListener> dataListeners;
    public void addDataListener(so.kernel.core.events.special.DataListener l) { if (dataListeners == null) dataListeners = new ArrayList<>(); dataListeners.add(l); }
    public void removeDataListener(so.kernel.core.events.special.DataListener l) { if (dataListeners != null) dataListeners.remove(l); }
    public java.util.Iterator<so.kernel.core.events.special.DataListener> dataListeners() { return new ArrayList<>(dataListeners == null ? new ArrayList<so.kernel.core.events.special.DataListener>() : dataListeners).iterator(); }

    /** Removes a data of this set. */
    public void removeData(Data d) { if (d != null) removeData(d.getName()); }
}
