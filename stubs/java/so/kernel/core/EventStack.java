/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): marks that a
 * document is being filled from an import (rules may skip their dialogs).
 */
package so.kernel.core;

public final class EventStack {
    private static volatile boolean importing;
    private EventStack() { }
    public static void setImporting(boolean b) { importing = b; }
    public static boolean isImporting() { return importing; }
}
