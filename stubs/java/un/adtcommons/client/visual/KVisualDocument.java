/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): the visual document
 * of the project's binders.
 */
package un.adtcommons.client.visual;

public class KVisualDocument extends so.kernel.client.KVisualDocument {
}
