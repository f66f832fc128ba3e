/*
 * Table cell renderer that turns each cell value into text with a Format that a subclass picks for
 * the stored pattern.
 */
package un.broker.client.swing;

import java.text.Format;

public abstract class PatternTableCellRenderer extends DefaultTableCellRenderer
{
	public PatternTableCellRenderer(String pattern)
	{
		this(null,pattern);
	}
	public PatternTableCellRenderer(RendererModifier modifier,String pattern)
	{
		super(modifier);
		this.pattern=pattern;
	}
	private String pattern;

	public void setValue(Object p_value)
	{
		Format formatter= getFormat(pattern);
		// Null values and strings that are only whitespace show as an empty cell, so the format is
		// never given them.
		if ((p_value==null)||((p_value instanceof String)&&(((String)p_value).trim().length()==0)))
			this.setText("");
		else{

		this.setText(formatter.format(p_value));
		}
	}
	protected abstract Format getFormat(String patternOrFormatType);
}
