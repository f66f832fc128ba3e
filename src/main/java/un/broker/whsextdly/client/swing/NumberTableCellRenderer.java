package un.broker.whsextdly.client.swing;

import java.text.Format;

import un.kernel.client.FormatDictionary;

/**
 * Migliora la visualizzazione dei numeri.
 */
public class NumberTableCellRenderer extends PatternTableCellRenderer {

  /**
   * Istanzia un nuovo rendeder per i numeri.
   * 
   * @param pattern pattern di visualizzazione.
   */
  public NumberTableCellRenderer(String pattern) {

    super(pattern);
  }

  /**
   * Istanzia un nuovo rendeder per i numeri.
   * 
   * @param rendererModifier modificatore della superclasse.
   * @param pattern pattern di visualizzazione.
   */
  public NumberTableCellRenderer(RendererModifier rendererModifier, String pattern) {

    super(rendererModifier, pattern);

    // Right alignment is set only by this constructor; the one-argument form keeps the superclass
    // alignment.
    setHorizontalAlignment(RIGHT);
  }

  /**
   * @see PatternTableCellRenderer#getFormat(java.lang.String)
   */
  protected Format getFormat(String pattern) {

    // The pattern is resolved through FormatDictionary each time a cell is rendered, since
    // setValue calls getFormat per value.
    return FormatDictionary.getInstance().getNumericFormat(pattern);
  }
}
