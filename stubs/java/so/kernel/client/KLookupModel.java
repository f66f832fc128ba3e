/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the format of
 * a code/name lookup, by name ("CUO_CODNAM").
 */
package so.kernel.client;

public class KLookupModel {

    private final String name;

    public KLookupModel(String name) { this.name = name; }

    public String getName() { return name; }
}
