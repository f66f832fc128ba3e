/*
 * Renders numeric cells as text with the numeric format FormatDictionary returns for the pattern;
 * the constructor that takes a modifier also right-aligns the cell.
 */
package un.broker.whschgowner.client.swing;

import java.text.Format;

import javax.swing.SwingConstants;

import un.kernel.client.FormatDictionary;

public class NumberTableCellRenderer extends PatternTableCellRenderer {
	public NumberTableCellRenderer(String pattern) {
		super(pattern);
	}

	public NumberTableCellRenderer(RendererModifier rendererModifier, String pattern) {
		super(rendererModifier, pattern);
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected Format getFormat(String pattern) {
		return FormatDictionary.getInstance().getNumericFormat(pattern);
	}
}
