package un.broker.client.swing;

import javax.swing.table.DefaultTableModel;

/**
 * Modelo para tabelas.
 */
public class TaxDialogTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;

    /**
     * Creates a new TaxDialogTableModel object.
     *
     * @param data 
     * @param columnNames 
     */
    public TaxDialogTableModel(final Object[][] data, final Object[] columnNames)
    {
        super(data, columnNames);
    }

    /**
     * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(final int iRowIndex, final int iColumnIndex)
    {
        // Every cell is read-only; the tables only display preformatted strings.
        return false;
    }
}
