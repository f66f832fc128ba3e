/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a set of
 * sub-documents (repeating groups such as items).
 */
package so.kernel.core;

public class SubDataSet extends DataSet {

    public SubDataSet(String name) {
        super(name);
    }

    /** All the sub-documents, as a set (see getDataPos). */
    public DataSet getAll() {
        return this;
    }

    /** The sub-document at a position (from 0). */
    public Data getAllAt(int pos) {
        return getDataPos(pos);
    }

    public java.util.Enumeration getAllElements() {
        return new java.util.Vector<>(getChildren()).elements();
    }

    /** A new sub-document, not yet in this set (see addDocument). */
    public DataSet createDocument() {
        return new DataSet();
    }

    /** Appends a sub-document. */
    public void addDocument(DataSet d) {
        if (d.getName() == null) d.setName(String.valueOf(size() + 1));
        addData(d);
        firePropertyChange("ModifySubDataSet", null, d);
    }

    /** Removes a sub-document. */
    public void deleteDocument(so.kernel.core.interfaces.DocumentInterface d) {
        if (d instanceof Data) removeData(((Data) d).getName());
        firePropertyChange("ModifySubDataSet", d, null);
    }

    /** A new sub-document of the set's kind, not yet in the set. */
    public DataSet createSubDocument() { return createDocument(); }
    /** Removes a sub-document. */
    public void delete(DataSet d) { deleteDocument(d); }

    /** Appends a sub-document. */
    public void add(DataSet d) { addDocument(d); }

    /** The number of sub-documents. */
    public int countAll() { return size(); }
}
