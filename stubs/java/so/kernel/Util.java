/*
 * Stand-in for the ASYCUDA kernel (so.kernel): assertions of the kernel.
 */
package so.kernel;

public final class Util {
    private Util() { }
    public static void _assert(boolean b, String message) { if (!b) throw new IllegalStateException(message); }
    public static void _assert(boolean b) { _assert(b, "assertion failed"); }
}
