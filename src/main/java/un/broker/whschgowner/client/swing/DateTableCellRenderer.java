/*
 * Renders date cells as text, using the date format that FormatDictionary returns for the pattern
 * after unwrapping it from its DateFormatProxy.
 */
package un.broker.whschgowner.client.swing;

import java.text.Format;

import javax.swing.SwingConstants;

import so.swing.i18n.format.DateFormatProxy;

import un.kernel.client.FormatDictionary;

public class DateTableCellRenderer extends PatternTableCellRenderer {
	public DateTableCellRenderer(String pattern) {
		super(pattern);
	}

	public DateTableCellRenderer(RendererModifier rendererModifier, String pattern) {
		super(rendererModifier, pattern);
		// Only this constructor sets right alignment; the pattern-only constructor keeps the
		// parent's alignment.
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected Format getFormat(String pattern) {
		return ((DateFormatProxy) FormatDictionary.getInstance().getDateFormat(pattern)).getDateFormat();
	}
}
