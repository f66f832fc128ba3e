package un.broker.client.swing;

import java.text.Format;

import so.swing.i18n.format.DateFormatProxy;

import un.kernel.client.FormatDictionary;

/**
 * Renders dates with a format looked up by pattern name in FormatDictionary.
 */
public class DateTableCellRenderer extends PatternTableCellRenderer
{
  /**
   * Creates a DateTableCellRenderer
   * 
   * @param pattern  the new pattern of the PatternTableCellRenderer  
   */
  public DateTableCellRenderer(String pattern)
  {
    super(pattern);
  }

  /**
   * Creates a DateTableCellRenderer
   * 
   * @param rendererModifier the rendererModifier which is helpfull for the rendering tuning
   * @param pattern  the new pattern of the PatternTableCellRenderer  
   */
  public DateTableCellRenderer(RendererModifier rendererModifier, String pattern)
  {
    super(rendererModifier, pattern);
    // Only this constructor right-aligns; the one-argument form keeps the superclass alignment.
    this.setHorizontalAlignment(RIGHT);
  }

  protected Format getFormat(String pattern)
  {
    // Assumes the dictionary returns a DateFormatProxy. Any other type throws ClassCastException.
    return ((DateFormatProxy)FormatDictionary.getInstance().getDateFormat(pattern)).getDateFormat();
  }

}
