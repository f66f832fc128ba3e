/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): names the
 * criteria fields of a finder by their path ("SAD.DEC").
 */
package so.kernel.core;

public final class FinderInfo {
    private final String path;
    private FinderInfo(String path) { this.path = path; }
    public static FinderInfo ds(String name) { return new FinderInfo(name); }
    public String de(String name) { return path + "." + name; }
}
