/*
 * Stand-in for the ASYCUDA utilities (so.util): debug traces (to the error
 * stream when the system property debug is set).
 */
package so.util;

public final class DebugOutput {
    private DebugOutput() { }
    public static void print(Object o) { if (Boolean.getBoolean("debug")) System.err.println(o); }
    public static void error(Object o) { System.err.println(o); }
}
