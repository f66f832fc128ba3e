/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): what reacts to
 * an event registered on a data.
 */
package so.kernel.core;

public interface RuleInterface {
    void execute(KernelEvent e);
}
