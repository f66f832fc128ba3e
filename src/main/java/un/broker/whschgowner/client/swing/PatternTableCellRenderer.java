/*
 * Base renderer that turns a cell value into text, using a Format that subclasses choose from a
 * stored pattern string.
 */
package un.broker.whschgowner.client.swing;

import java.text.Format;

public abstract class PatternTableCellRenderer extends DefaultTableCellRenderer {
	private String pattern;

	public PatternTableCellRenderer(String pattern) {
		this(null, pattern);
	}

	public PatternTableCellRenderer(RendererModifier rendererModifier, String pattern) {
		super(rendererModifier);
		this.pattern = pattern;
	}

	@Override
	public void setValue(Object value) {
		// The format is fetched from getFormat on every call; null values and blank or
		// whitespace-only strings render as empty text without being formatted.
		Format formatter = getFormat(pattern);
		setText((value == null || (value instanceof String && ((String) value).trim().length() == 0)) ? "" : formatter
				.format(value));
	}

	protected abstract Format getFormat(String pattern);
}
