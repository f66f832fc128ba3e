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

    /** "normal" is the sub-document's own data (its view without keys). */
    @Override
    protected Data child(String name) {
        Data d = super.child(name);
        if (d == null && "keys".equals(name)) {
            // the sub-document's key: its rank in its set
            DataSet k = new DataSet("keys");
            k.add("RNK").setContentSilently(Integer.valueOf(getNumber()));
            k.setParent(this);
            return k;
        }
        return d == null && "normal".equals(name) ? this : d;
    }

    /** The rank (from 1) of this sub-document in its set. */
    public int getRankOfDocument() { return getNumber(); }
}
