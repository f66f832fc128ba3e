/*
 * Stops six specific operations (IDs 351, 352, 354, 355, 288 and 289) when the declaration's
 * normal.PTY.PLC field holds text. In that case it shows a dialog and consumes the document-send
 * event.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

public class R_ChkExited extends Rule {
  public void apply(KernelEvent e) {
    int op;
    // The event must be a PrepareDocumentToSendEvent; any other event type throws
    // ClassCastException here.
    PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
    op = ev.getOperation().getID();
    if (op != 355
        && op != 354
        && op != 288
        && op != 289
        && op != 352
        && op != 351) return;
    D_asysad doc = (D_asysad)ev.getDocument();
    // A value made only of spaces trims to "" and does not block the operation.
    if (!doc.ds("normal").ds("PTY").de("PLC").getString("").trim().equals("")) {
      String message = lng("You are not allowed to perform this operation!")
          +"\n"+lng("Declaration already exited!");
      KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),message);
      e.consume();
      return;
    }
  }

  /**
   * The English text is passed as the key to IntlObj.createMessage under the "un.asybrk" name.
   */
  private static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk",property);
  }
}
