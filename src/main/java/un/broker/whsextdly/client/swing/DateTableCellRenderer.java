package un.broker.whsextdly.client.swing;

import java.text.Format;

import so.swing.i18n.format.DateFormatProxy;

import un.kernel.client.FormatDictionary;

/**
 * Renders dates with the format that FormatDictionary registers under the pattern name.
 */
public class DateTableCellRenderer extends PatternTableCellRenderer {

	/**
	 * Istanzia un nuovo rendeder per le date.
	 * @param pattern pattern di visualizzazione.
	 */
	public DateTableCellRenderer(String pattern) {

		super(pattern);
	}

	/**
	 * Istanzia un nuovo rendeder per le date.
	 * @param rendererModifier modificatore della superclasse.
	 * @param pattern pattern di visualizzazione.
	 */
	public DateTableCellRenderer(RendererModifier rendererModifier, String pattern) {

		super(rendererModifier, pattern);

		// Right alignment is set only by this constructor; the one-argument form keeps the
		// superclass alignment.
		setHorizontalAlignment(RIGHT);
	}

	/**
	 * @see PatternTableCellRenderer#getFormat(java.lang.String)
	 */
	protected Format getFormat(String pattern) {

		// FormatDictionary must return a DateFormatProxy for this pattern, or the cast fails at
		// render time.
		return ((DateFormatProxy)FormatDictionary.getInstance().getDateFormat(pattern)).getDateFormat();
	}
}
