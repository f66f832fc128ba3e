/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the pages of
 * the kernel's binders.
 */
package so.kernel.client;

public class KVisualPage extends VisualPage {

    public java.awt.Font getDefaultJLabelFont() { return new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11); }
}
