package un.broker.client.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import so.swing.KDialog;

/**
 * MouseAdapter To dispose the dialog when a mouse is clicked
 */
public class TaxDialogMouseAdapter extends MouseAdapter
{
    private KDialog dialog;
    /**
     * With 0, any click disposes the dialog. Otherwise only clicks whose click count equals it do,
     * e.g. 2 for a double click.
     */
    private int count;
    
    /**
     * Creates a new TaxDialogMouseAdapter object.
     *
     * @param dialog 
     */
    public TaxDialogMouseAdapter(KDialog dialog)
    {
        // This constructor leaves count at 0, so any click disposes.
        this.dialog = dialog;
    }

    /**
     * Creates a new TaxDialogMouseAdapter object.
     *
     * @param dialog 
     * @param count 
     */
    public TaxDialogMouseAdapter(KDialog dialog, int count)
    {
        this.dialog = dialog;
        this.count = count;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent event)
    {
        // dispose the dialog
        if ((count == 0) || (count == event.getClickCount()))
        {
            dialog.dispose();
        }
    }
}
