/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): a panel
 * outside a document's forms (see un.kernel.client.KOuterPage).
 */
package so.kernel.client;

public class KOuterPage extends un.kernel.client.KOuterPage {
    public KOuterPage(VisualDocument vd) { super(vd); }

    public static Pool getComboBoxPool() { return new Pool(); }
    public static class Pool extends un.kernel.client.KOuterPage.Pool {
        @Override
        public so.swing.KComboBox getKComboBox() { return new so.swing.KComboBox(); }
    }
}
