package un.broker.whsextdly.client.swing;

/**
 * The default cell renderer of this package's tables: the broker's one, tuned
 * by this package's RendererModifier.
 */
public class DefaultTableCellRenderer extends un.broker.client.swing.DefaultTableCellRenderer {

    public DefaultTableCellRenderer() {
        this(null);
    }

    /**
     * Checked first because modifier::modify on a null modifier throws NullPointerException at
     * once; null is passed on instead.
     */
    public DefaultTableCellRenderer(RendererModifier modifier) {
        super(modifier == null ? null : modifier::modify);
    }
}
