/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): where an error
 * message is shown (one or several data).
 */
package so.kernel.core;

public interface MessageDestination {
    Data getShadowSource();
    Data[] getDestinations();
    MessageDestination attach(MessageDestination other);
}
