package un.broker.whsextdly.client.swing;

import java.text.Format;

/**
 * Base for renderers that turn a cell value into text through a Format chosen by pattern name;
 * subclasses supply the lookup.
 */
public abstract class PatternTableCellRenderer extends DefaultTableCellRenderer {

  private String pattern;

  /**
   * Istanzia un nuovo rendeder per i tpi di dato supportati dai formati.
   * 
   * @param pattern pattern di visualizzazione.
   */
  public PatternTableCellRenderer(String pattern) {

    this(null, pattern);
  }

  /**
   * Istanzia un nuovo rendeder per i tipi di dato supportati dai formati.
   * 
   * @param rendererModifier modificatore della superclasse.
   * @param pattern pattern di visualizzazione.
   */
  public PatternTableCellRenderer(RendererModifier rendererModifier, String pattern) {

    super(rendererModifier);

    this.pattern = pattern;
  }

  /**
   * Modifica la visualizzazione del dato.
   * 
   * @param value valore.
   */
  public void setValue(Object value) {

    // The Format is looked up again for every rendered value.
    Format formatter = getFormat(pattern);

    // Null values and blank strings, e.g. "  ", show as empty text without reaching the formatter.
    // Any other value goes to Format.format, which throws IllegalArgumentException for types it
    // cannot format.
    setText(value != null && (!(value instanceof String) || ((String) value).trim()
            .length() != 0) ? formatter.format(value) : "");
  }

  /**
   * Restituisce la formattazione.
   * 
   * @param pattern pattern di visualizzazione.
   * @return formattazione.
   */
  protected abstract Format getFormat(String pattern);
}
