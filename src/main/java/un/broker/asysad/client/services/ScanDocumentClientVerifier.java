/*
 * Answers whether a scan code appears in the open desktop window showing a given document.
 * getVisualDocument finds that window, and exists takes its scan form and checks column 0 of each
 * page's file list. The result is TRUE when found, FALSE when no searched page lists the code, and
 * null when the window, the form or a page is unavailable.
 */
package un.broker.asysad.client.services;

import javax.swing.JInternalFrame;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.swing.filelist.KFileList;

import un.asytax.services.spi.ScanVerifier;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_ScanDoc;
import un.broker.asysad.client.VP_ScanDoc;

public class ScanDocumentClientVerifier implements ScanVerifier
{
  public Boolean exists(DataSet doc, String code, Number itemNumber)
  {
    VD_asysad vd = getVisualDocument(doc);
    if (vd == null)
    {
      return null;
    }

    VF_ScanDoc vf = (VF_ScanDoc)vd.getForm(lng("Scan. Doc."));
    if (vf == null)
    {
      return null;
    }
    int count = vf.countPagesAtTabbedPane();
    int ind = 0;
    // A positive itemNumber limits the search to the page at index itemNumber minus one: 3 gives
    // ind 2 and count 3, so only the third page is read. Zero or less searches every page from
    // index 0.
    if (itemNumber.intValue()>0) {
      count = itemNumber.intValue();
      ind = count - 1;
    }
    for (; ind < count; ind++) {
      VP_ScanDoc vp = (VP_ScanDoc) vf.getPageAtTabbedPane(ind);
      if (vp == null) {
        return null;
      }
      KFileList list = vp.getScanDocMedia();
      for (int i = 0; i < list.getModel().getRowCount(); i++) {
        Object value = list.getModel().getValue(i, 0);
        if (code.equals(value)) {
          return Boolean.TRUE;
        }
      }
    }
    return Boolean.FALSE;
  }

  public Boolean exists(DataSet doc, String code)
  {
    return exists(doc, code, 0);
  }

  public static VD_asysad getVisualDocument(DataSet doc)
  {
    JInternalFrame[] allInternalFrame = DesktopMain.getAllInternalFrame();
    for (JInternalFrame frame : allInternalFrame)
    {
      if (VD_asysad.class.isInstance(frame))
      {
        VD_asysad vd = (VD_asysad)frame;
        // Documents are compared by reference, so a distinct but equal DataSet does not match.
        if (vd.getDocument() == doc) {
          return vd;
        }
      }
    }
    return null;
  }
  private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
