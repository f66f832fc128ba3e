/*
 * Callback that adjusts a cell renderer component using the cell's table, value, selection and
 * focus state, and position.
 */
package un.broker.client.swing;

import java.awt.Component;

import javax.swing.JTable;

public interface RendererModifier
{
	void modify(
		Component cellRenderer,
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column);

}
