/*
 * Stand-in for the ASYCUDA desktop framework: marks a screen that may be zoomed.
 */
package so.kernel.client;

public interface Zoomable {
}
