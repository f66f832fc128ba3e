/*
 * Looks up the value declaration form named by the date and number on the selected invoice page,
 * then fills in the invoice supplier from it. When both reference fields are set, it copies them
 * into a query dataset and sends that to the server through the document's middle event. It copies
 * the seller name, address lines and country from the returned record into the supplier fields and
 * locks them. If any level of the result is missing, it shows a message and clears both reference
 * fields.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Invoice;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Invoice;

/**
 * Looks up the value declaration form referenced on the invoice page and
 * fills in the supplier details from it.
 */
public class R_ChkValDecForm extends Rule implements C_asysad{
    
    /**
     * Visual desktop that supplies the currently selected form and page.
     */
    private VD_asysad vd;
    /**
     * Document through which the server lookup is issued.
     */
    private D_asysad doc;
    
    public R_ChkValDecForm (D_asysad doc, VD_asysad vd) {
        this.vd = vd;
        this.doc = doc;
        
    }
    
    public void apply (KernelEvent e) {
        KVisualPage vp = null;
        
        // Only invoice forms are handled; when any other form is selected the rule does nothing.
        if (vd.getSelectedForm () instanceof VF_Invoice)
        {
            vp = (KVisualPage)vd.getSelectedForm ().getSelectedPage ();
            // The page's attached dataset is cast to DS_Invoice, so the selected invoice page must
            // carry one.
            DS_Invoice supplier = (DS_Invoice)vp.getAttachedDataSet ();

            // Check if date and number exist.
            if (supplier.ds("VDF").ds("REF").de("DAT").getContent() != null &&
            supplier.ds("VDF").ds("REF").de("NBR").getContent() != null){

                // Setup search parameters
                DataSet source = new DataSet ();
                // The query rebuilds the same VDF.REF path as the invoice, with NBR and DAT under
                // it, so the server gets the keys under the names it reads.
                DataSet vdf = source.seg("VDF");
                DataSet ref = vdf.seg("REF");
                ref.add("NBR"); ref.add("DAT");
                source.ds ("VDF").ds("REF").de("DAT").tryToSetContent (supplier.ds("VDF").ds("REF").de("DAT").getContent());
                source.ds ("VDF").ds("REF").de("NBR").tryToSetContent (supplier.ds("VDF").ds("REF").de("NBR").getContent());

                // Apply middle event to find the value declaration form
                TransactionEvent te = doc.applyMiddleEvent (17579, source);
                // The result is checked level by level: a null dataset, a null content item, then
                // an item with no dataset. Each failure has its own numbered message and clears
                // the reference.
                DataSet dest = te.getResult ();

                if (dest == null){ 
                    KOptionPane.showMessageDialog (DesktopMain.sharedInstance(), lng("1. Value Declaration form does not exist"));
                    supplier.ds("VDF").ds("REF").de("DAT").tryToSetContent (null);
                    supplier.ds("VDF").ds("REF").de("NBR").tryToSetContent (null);
                    return;
                }

                // The result content is cast to DocumentRead_Item; its dataset holds the seller
                // fields read below.
                DocumentRead_Item item = (DocumentRead_Item)dest.getContent ();
                if (item == null){
                    KOptionPane.showMessageDialog (DesktopMain.sharedInstance(), lng("2. Value Declaration form does not exist"));
                    supplier.ds("VDF").ds("REF").de("DAT").tryToSetContent (null);
                    supplier.ds("VDF").ds("REF").de("NBR").tryToSetContent (null);
                    return;
                }

                DataSet keys = item.getDataSet ();

                if (keys == null){
                    KOptionPane.showMessageDialog (DesktopMain.sharedInstance(), lng("3. Value Declaration form does not exist"));
                    supplier.ds("VDF").ds("REF").de("DAT").tryToSetContent (null);
                    supplier.ds("VDF").ds("REF").de("NBR").tryToSetContent (null);
                    return;
                }

                String[] selAdr = null;
                String[] invNbr = null;

                // The seller name is locked so the user cannot edit a value taken from the
                // declaration form.
                supplier.ds("INV").ds("SPL").de("NAM").setString(keys.de("SEL_NAM").getContentString());
                supplier.ds("INV").ds("SPL").de("NAM").setEnabled(false);

                String selAdrStr = keys.de("SEL_ADR").getContentString();
                // The seller address is stored as newline-separated lines; a null address becomes
                // an empty array and ends in the last branch. For example, "Street\nTown\nExtra"
                // gives three lines.
                selAdr = selAdrStr == null ? new String[0] : selAdrStr.split("\n");
                String selCty = keys.de("SEL_CTY").getContentString();

                System.out.println("length "+selAdr.length);
                // With three or more lines the first is the street and the second the city, and
                // any further lines are dropped. AD2 is disabled in every branch but never given
                // text.
                if (selAdr.length >= 3){
                    supplier.ds("INV").ds("SPL").de("ADD").setString(selAdr[0]);
                    supplier.ds("INV").ds("SPL").de("CIT").setString(selAdr[1]);
                    supplier.ds("INV").ds("SPL").de("CTY").setString(selCty);
                    
                    supplier.ds("INV").ds("SPL").de("ADD").setEnabled(false);
                    supplier.ds("INV").ds("SPL").de("CIT").setEnabled(false);
                    supplier.ds("INV").ds("SPL").de("CTY").setEnabled(false);
                    supplier.ds("INV").ds("SPL").de("AD2").setEnabled(false);
                
                } else if (selAdr.length == 2){
                    // With exactly two lines, the first line is taken as the city and no street is
                    // set.
                    supplier.ds("INV").ds("SPL").de("CIT").setString(selAdr[0]);
                    supplier.ds("INV").ds("SPL").de("CTY").setString(selCty);

                    supplier.ds("INV").ds("SPL").de("CIT").setEnabled(false);
                    supplier.ds("INV").ds("SPL").de("CTY").setEnabled(false);
                    supplier.ds("INV").ds("SPL").de("AD2").setEnabled(false);
                
                } else {
                    // With zero or one line, only the country is copied; a single address line is
                    // not used.
                    supplier.ds("INV").ds("SPL").de("CTY").setString(selCty);
                    supplier.ds("INV").ds("SPL").de("CTY").setEnabled(false);
                    supplier.ds("INV").ds("SPL").de("AD2").setEnabled(false);
                }
            }
        }
    }

    /**
     * Internationalization
     */
    private static String lng(String property){
        // Messages come from the "un.asydev" bundle.
        return IntlObj.createMessage("un.asydev", property);
    }    
}
