/*
 * Renders table cells as numbers by taking the pattern's Format from FormatDictionary's numeric
 * formats; the inherited setValue handles blank values and does the formatting.
 */
package un.broker.client.swing;

import java.text.Format;

import javax.swing.JLabel;

import un.kernel.client.FormatDictionary;

public class NumberTableCellRenderer extends PatternTableCellRenderer
{
	
	public NumberTableCellRenderer(String pattern)
	{
		super(pattern);
	}
	public NumberTableCellRenderer(RendererModifier rendererModifier,String pattern)
	{
		super(rendererModifier,pattern);
		this.setHorizontalAlignment(JLabel.RIGHT);
	}

	protected Format getFormat(String patternOrNumericFormatType)
	{
		return FormatDictionary.getInstance().getNumericFormat(patternOrNumericFormatType);
	}
}
