package un.broker.whsextdly.client.swing;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Un modificatore del rendering di cella per una tabella.
 */
public interface RendererModifier {

  /**
   * Modifica la visualizzazione del renderer di default.
   * 
   * @param renderer componente che verra' utilizzato per il rendering della
   *            cella.
   * @param table la tabella.
   * @param value valore della cella da renderizzare.
   * @param isSelected &lt;em&gt;true&lt;/em&gt; se la cella e' selezionata.
   * @param hasFocus &lt;em&gt;true&lt;/em&gt; se la cella e' in focus.
   * @param row riga della cella
   * @param column colonna della cella.
   */
  public void modify(Component renderer,
          JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column);
}
