/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): one condition
 * of a finder search: a field, its type, the operator (3 equals, 5 equals a
 * number) and the value.
 */
package so.kernel.core;

public class FindItemStructure implements java.io.Serializable {
    private final String name, type;
    private final int operation;
    private Object firstValue;

    public FindItemStructure(String name, String label, String type, int operation) {
        this.name = name; this.type = type; this.operation = operation;
    }
    public String getName() { return name; }
    public String getType() { return type; }
    public int getOperation() { return operation; }
    public void setFirstValue(Object v) { firstValue = v; }
    public Object getFirstValue() { return firstValue; }
}
