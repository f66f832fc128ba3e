/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a final action
 * (an id sent to the server, with its label).
 */
package so.kernel.core;

public class Operation {

    private final int id;
    private final String humanName;

    public Operation(int id, String humanName) {
        this.id = id;
        this.humanName = humanName;
    }

    public int getID() { return id; }
    public String getHumanName() { return humanName; }
    public String getName() { return humanName; }

    @Override
    public String toString() { return humanName; }
}
