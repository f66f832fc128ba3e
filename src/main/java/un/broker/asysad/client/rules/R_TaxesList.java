/*
 * Opens a tax dialog for one item of the document from the currently selected item page. apply
 * works out the item number from the selected tab and from the button number carried as the event
 * source. It then takes that item's TAX/LIN sub-dataset and the relief entries from REL that
 * belong to the item, and hands both to openTaxList. openTaxList builds and positions the
 * TaxDialog and attaches its focus and mouse listeners. The isOneItemPage flag sets how many items
 * each tab holds.
 */
package un.broker.asysad.client.rules;

import java.awt.Font;
import java.util.ArrayList;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.broker.client.swing.TaxDialog;
import un.broker.client.swing.TaxDialogMouseAdapter;
import un.broker.client.swing.TaxDialogWindowsListener;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * This rule displays the dialog listing the taxes (ITM/TAX/LIN) of the selected item.
 */
public class R_TaxesList extends Rule {

  /**
   * True unless the property is "Y" in any case; a missing property also gives true, because
   * equalsIgnoreCase(null) returns false.
   */
  boolean isOneItemPage = !"Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));

  D_asysad doc;
  VD_asysad vd;

  public R_TaxesList(D_asysad doc, VD_asysad vd) {
    this.doc = doc;
    this.vd = vd;
  }

  public void apply(KernelEvent e) {

    int max;
    // Number of items shown per tab, used below to turn a tab index into an item number.
    max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();

    // Stays 1 when the event source is not an Integer.
    int buttNumber = 1;

    if (doc == null) { return; }

    Object obj = e.getSource();
    if (obj instanceof Integer) {
      buttNumber = ((Integer) obj);
    }

    VisualForm vf = vd.getSelectedForm();
    VisualPage vp = vf.getSelectedPage();
    if ((vp instanceof VP_Gsg) || (vp instanceof VP_Itm)) {

      // Tab 0 always maps to item 1. Other tabs give (tab - 1) * max + 1 + button: with three
      // items per page, tab 2 and button 2 give 3 + 1 + 2 = 6; with one item per page, tab 1 and
      // button 1 give item 2.
      int pos = vf.getSelectedIndexAtTabbedPane();

      // Item number from the selected tab and the button pressed on that page.
      pos = ((pos == 0) ? 1 : (((pos - 1) * max) + 1 + buttNumber));

      // Items are numbered from 1, so pos is passed to at() unchanged.
      DS_Itm itm = (DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM")).at(pos);
      KNumberedSubDataSet res_tax_sds = ((KNumberedSubDataSet) itm.ds("TAX").ds("LIN"));
      ArrayList<DataSet> reliefTaxes = getReliefTaxes(doc, pos);

      openTaxList(res_tax_sds, reliefTaxes, pos);
    }

    // The event is consumed even when the selected page is neither VP_Gsg nor VP_Itm and no dialog
    // opens.
    e.consume();
  }

  private boolean openTaxList(KNumberedSubDataSet res_tax_sds, ArrayList<DataSet> reliefTaxes, int itmNumber) {

    int xDesktop = 0;
    int yDesktop = 0;

    if (DesktopMain.sharedInstance() != null) {
      xDesktop = DesktopMain.sharedInstance().getBounds().x;
      yDesktop = DesktopMain.sharedInstance().getBounds().y;
    }

    // The dialog sits 125 and 300 pixels from the document view's origin, shifted by the desktop
    // frame's origin, which counts as 0 when there is no shared desktop.
    int posX = vd.getBounds().x + 125 + xDesktop;
    int posY = vd.getBounds().y + 300 + yDesktop;
    Font font = ((KVisualPage) vd.getSelectedForm().getSelectedPage()).getDefaultJLabelFont();
    // The two 100 values are passed as the dialog's initial size arguments, together with the item
    // number and the current page's label font.
    TaxDialog finder = new TaxDialog(res_tax_sds, reliefTaxes, posX, posY, 100, 100, itmNumber, font);

    TaxDialogWindowsListener windowsListener = new TaxDialogWindowsListener(finder);
    finder.addWindowFocusListener(windowsListener);

    // The mouse adapter is created with the dialog and the value 2.
    TaxDialogMouseAdapter mouseAdapter = new TaxDialogMouseAdapter(finder, 2);
    finder.addMouseListener(mouseAdapter);

    // Returns true on every path.
    return true;
  }

  /**
   * Retrieve reliefTaxes according to the selected item.
   *
   * @param sad
   *          the sad
   * @param itemNumber
   *          the item number
   * @return the reliefTaxes
   */
  private ArrayList<DataSet> getReliefTaxes(DataSet sad, int itemNumber) {
    // Relief (REL)
    KNumberedSubDataSet sds = (KNumberedSubDataSet) sad.ds("REL");
    int totalRelief = sds.countDocuments();
    ArrayList<DataSet> result = new ArrayList<DataSet>();
    // Reliefs are numbered from 1 to countDocuments() inclusive.
    for (int i = 1; i <= totalRelief; i++) {
      DataSet relief = sds.getDocument(i);
      // An item number of 0 keeps every relief; otherwise only reliefs whose normal ITM equals the
      // item are kept, and a missing ITM reads as 0.
      if (itemNumber == 0 || itemNumber == (relief.ds("normal").de("ITM").getInt(0))) {
        result.add(relief);
      }
    }

    return result;
  }

  /**
   * Language management.
   */
  public static String lng(String property) {
    // Message text is looked up in the "un.asybrk" bundle.
    return IntlObj.createMessage("un.asybrk", property);
  }
}
