package un.broker.client.swing;

import javax.swing.table.TableCellRenderer;

/**
 * A JTable with set default renderers for basic objects. The default
 * renderers will allow displaying langage dependent format in a grid.
 */
public class KTable extends so.swing.KTable
{
  /**
   * constructs a new KTable 
   */
  public KTable()
  {
    this(null);
  }

  /**
   * constructs a new KTable 
   * 
   * @param rendererModifier the rendererModifier which is helpfull for the rendering tuning
   */
  public KTable(RendererModifier rendererModifier)
  {
    super();

    // One renderer instance is shared by Double, Float and Integer columns, so all three use the
    // same pattern.
    TableCellRenderer number = new NumberTableCellRenderer(rendererModifier,
      "@#, ###..##");
    setDefaultRenderer(java.lang.String.class, new DefaultTableCellRenderer(rendererModifier));
    setDefaultRenderer(java.lang.Double.class, number);
    setDefaultRenderer(java.lang.Float.class, number);
    setDefaultRenderer(java.lang.Integer.class, number);
    // "Date" is a pattern name that DateTableCellRenderer resolves through FormatDictionary.
    setDefaultRenderer(java.util.Date.class, new DateTableCellRenderer(rendererModifier, "Date"));
  }
}
