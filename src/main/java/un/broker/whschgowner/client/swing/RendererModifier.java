package un.broker.whschgowner.client.swing;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Interface to improve the rendering of the table cells.
 */
public interface RendererModifier {
	/**
	 * Called with the rendering component and the usual cell arguments, so that one cell can be
	 * adjusted, for example coloured by row or value.
	 */
	public void modify(Component c, JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column);
}
