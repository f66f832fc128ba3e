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
}
