/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the visual
 * document of the kernel's binders.
 */
package so.kernel.client;

public class KVisualDocument extends VisualDocument {
}
