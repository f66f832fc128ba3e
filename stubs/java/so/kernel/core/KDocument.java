/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the document
 * class the project's D_ documents extend.
 */
package so.kernel.core;

public class KDocument extends Document {
}
