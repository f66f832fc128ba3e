/*
 * Wraps Swing's default cell renderer so that a caller can adjust the rendered component for each
 * cell through an optional modifier.
 */
package un.broker.client.swing;

import java.awt.Component;

import javax.swing.JTable;

/**
 * The default cell renderer of the broker tables: Swing's, tuned by an
 * optional RendererModifier.
 */
public class DefaultTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer
{
	private RendererModifier modifier;

	public DefaultTableCellRenderer()
	{
		this(null);
	}

	public DefaultTableCellRenderer(RendererModifier modifier)
	{
		super();
		this.modifier = modifier;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The modifier runs after Swing has set up the component; without one, Swing's plain
		// rendering is returned.
		if (modifier != null)
			modifier.modify(c, table, value, isSelected, hasFocus, row, column);
		return c;
	}
}
