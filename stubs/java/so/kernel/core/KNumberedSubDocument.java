/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a numbered
 * sub-document (an item, a container...). Its number is its name.
 */
package so.kernel.core;

public class KNumberedSubDocument extends SubDocument {

    public KNumberedSubDocument() {
        super();
    }

    /** The 1-based number of this sub-document in its set. */
    public int getNumber() {
        try { return Integer.parseInt(getName()); } catch (Exception e) { return 0; }
    }
}
