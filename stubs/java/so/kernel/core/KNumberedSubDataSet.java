/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): numbered
 * sub-documents, 1-based, created from a prototype class.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.List;

public class KNumberedSubDataSet extends SubDataSet {

    private final Class<? extends DataSet> elementClass;
    private List<DataSet> elements = new ArrayList<>();

    public KNumberedSubDataSet(String name, Class<? extends DataSet> elementClass) {
        super(name);
        this.elementClass = elementClass;
    }

    public Class<? extends DataSet> getElementClass() { return elementClass; }

    protected DataSet newElement() {
        try {
            java.lang.reflect.Constructor<? extends DataSet> c = elementClass.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + elementClass, e);
        }
    }

    @Override
    protected Data child(String name) {
        if ("all".equals(name)) return this; // the view of all the sub-documents
        try {
            return getDocument(Integer.parseInt(name));
        } catch (NumberFormatException e) {
            return super.child(name);
        }
    }

    /** The sub-document at the 1-based index, created (with those before it) when missing. */
    public KNumberedSubDocument at(int index) {
        while (elements.size() < index) addDocument();
        return (KNumberedSubDocument) elements.get(index - 1);
    }

    /** The sub-document at the 1-based index, or null. */
    public KNumberedSubDocument getDocument(int index) {
        return index >= 1 && index <= elements.size() ? (KNumberedSubDocument) elements.get(index - 1) : null;
    }

    public DataSet getDataSetAt(int index) { return getDocument(index); }

    public int countDocuments() { return elements.size(); }
    public int countAll() { return elements.size(); }
    @Override
    public int size() { return elements.size(); }

    /** Appends a new sub-document and answers it. */
    public DataSet addDocument() {
        DataSet d = newElement();
        d.setName(String.valueOf(elements.size() + 1));
        d.setParent(this);
        elements.add(d);
        syncRanks();
        firePropertyChange("ModifySubDataSet", null, d);
        return d;
    }

    /** Inserts a new sub-document at the 1-based index. */
    public DataSet addDocument(int index) {
        DataSet d = newElement();
        d.setParent(this);
        elements.add(Math.max(0, Math.min(index - 1, elements.size())), d);
        renumber();
        firePropertyChange("ModifySubDataSet", null, d);
        return d;
    }

    /** Removes the sub-document at the 1-based index; those after it move up. */
    public void deleteDocument(int index) {
        if (index < 1 || index > elements.size()) return;
        DataSet d = elements.remove(index - 1);
        d.setParent(null);
        renumber();
        firePropertyChange("ModifySubDataSet", d, null);
    }

    public void deleteAll() {
        while (!elements.isEmpty()) deleteDocument(elements.size());
    }

    private void renumber() {
        for (int i = 0; i < elements.size(); i++) elements.get(i).setName(String.valueOf(i + 1));
        syncRanks();
    }

    /** Removes the empty sub-documents at the end. */
    public void trim() {
        while (!elements.isEmpty() && elements.get(elements.size() - 1).isEmpty()) {
            elements.remove(elements.size() - 1).setParent(null);
        }
    }

    /** Removes a sub-document; those after it move up. */
    public void deleteDocument(so.kernel.core.interfaces.DocumentInterface doc) {
        int i = elements.indexOf(doc);
        if (i >= 0) deleteDocument(i + 1);
    }

    @Override
    public List<Data> getChildren() { return new ArrayList<>(elements); }

    @Override
    public boolean isEmpty() {
        for (DataSet d : elements) if (!d.isEmpty()) return false;
        return true;
    }

    @Override
    public Data addData(Data d) {
        if (d instanceof DataSet && d.getName() != null && d.getName().matches("\\d+")) {
            DataSet target = at(Integer.parseInt(d.getName()));
            target.copyFrom(d);
            return target;
        }
        return super.addData(d);
    }

    @Override
    public void copyFrom(Data other) {
        if (!(other instanceof KNumberedSubDataSet)) { super.copyFrom(other); return; }
        KNumberedSubDataSet o = (KNumberedSubDataSet) other;
        while (elements.size() > o.countDocuments()) deleteDocument(elements.size());
        for (int i = 1; i <= o.countDocuments(); i++) at(i).copyFrom(o.getDocument(i));
        firePropertyChange("ModifySubDataSet", null, this);
    }

    @Override
    public Object clone() {
        KNumberedSubDataSet c = (KNumberedSubDataSet) super.clone();
        c.elements = new ArrayList<>();
        for (DataSet d : elements) {
            DataSet e = (DataSet) d.clone();
            e.setParent(c);
            c.elements.add(e);
        }
        return c;
    }

    @Override
    public DataSet createDocument() {
        return newElement();
    }

    @Override
    public void addDocument(DataSet d) {
        d.setName(String.valueOf(elements.size() + 1));
        d.setParent(this);
        elements.add(d);
        firePropertyChange("ModifySubDataSet", null, d);
    }

    /** The sub-document of a rank (from 1), or null. */
    public KNumberedSubDocument getDocumentRank(int index) { return getDocument(index); }

    /** The sub-document at an index (from 1), or null. */
    public KNumberedSubDocument getDocumentAtRank(int index) { return getDocument(index); }

    /** Removes one of the sub-documents (through the "all" view). */
    @Override
    public void removeData(Data d) {
        int i = elements.indexOf(d);
        if (i >= 0) deleteDocument(i + 1); else super.removeData(d);
    }

    /** A sub-document's rank fields (RNK, keys.RNK) hold its number. */
    private void syncRanks() {
        for (int i = 0; i < elements.size(); i++) {
            DataSet e = elements.get(i);
            DataField r = e.de("RNK");
            if (r != null && r.getInt(-1) != i + 1) r.setContentSilently(Integer.valueOf(i + 1));
            Data k = e.children.get("keys");
            if (k instanceof DataSet && ((DataSet) k).de("RNK") != null) ((DataSet) k).de("RNK").setContentSilently(Integer.valueOf(i + 1));
        }
    }
}
