/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the field whose
 * attached finder is opened.
 */
package so.kernel.core;

public class LinkedFieldKeyInfo {
    private final DataField field;
    public LinkedFieldKeyInfo(DataField field) { this.field = field; }
    public DataField getField() { return field; }
}
