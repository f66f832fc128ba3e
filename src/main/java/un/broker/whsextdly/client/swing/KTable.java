package un.broker.whsextdly.client.swing;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

/**
 * Estensione di <code>KTable</code> che sostituisce i renderer di default
 * per stringhe, numeri e date.
 */
public class KTable extends so.swing.KTable {

  /**
   * Istanzia una nuova tabella.
   */
  public KTable() {
    // A null modifier is passed on to every renderer created below.
    this(null);
  }

  /**
   * Istanzia una nuova tabella.
   * 
   * @param rendererModifier modificatore.
   */
  public KTable(RendererModifier rendererModifier) {

    super();

    // One number renderer instance is shared by Double, Float and Integer columns.
    TableCellRenderer number = new NumberTableCellRenderer(rendererModifier,
            "@#, ###..##");
    setDefaultRenderer(String.class, new DefaultTableCellRenderer(rendererModifier));
    setDefaultRenderer(Double.class, number);
    setDefaultRenderer(Float.class, number);
    setDefaultRenderer(Integer.class, number);
    // "Date" is the pattern name looked up in FormatDictionary, not a date pattern string.
    setDefaultRenderer(Date.class, new DateTableCellRenderer(rendererModifier, "Date"));
  }
}
