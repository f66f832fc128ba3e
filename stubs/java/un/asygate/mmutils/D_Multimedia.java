/*
 * Stand-in for the ASYCUDA gateway (un.asygate.mmutils): the multimedia
 * (stored files) document.
 */
package un.asygate.mmutils;

public class D_Multimedia extends so.kernel.core.Document {
}
