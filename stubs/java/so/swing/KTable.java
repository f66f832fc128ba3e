/*
 * Stand-in for the ASYCUDA Swing library (so.swing): a table.
 */
package so.swing;

import javax.swing.JTable;

public class KTable extends JTable {

    public KTable() {
        super();
    }
}
