/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): one element of
 * a SubDataSet.
 */
package so.kernel.core;

public class SubDocument extends DataSet {

    public SubDocument() {
        super();
    }

    public SubDocument(String name) {
        super(name);
    }

    /** "normal" is the sub-document's own data, as a view (as for a Document). */
    @Override
    protected Data child(String name) {
        if (!"normal".equals(name) || children.containsKey(name)) return super.child(name);
        return view("normal");
    }
}
