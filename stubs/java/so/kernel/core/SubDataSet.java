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
}
