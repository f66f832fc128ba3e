/*
 * Asks the user to confirm a change to the calculation-mode field, and consumes the event unless
 * the user chooses OK. A disabled field is passed through with no dialog.
 */
package un.broker.asysad.client.rules;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

/**
 * Permet d'afficher un message de cofirmation
 */

public class R_VAL_Wrk_Confirmation extends Rule {
  public void apply(KernelEvent e) {
    DataField d = e.getDataField();
    // A disabled field raises no dialog and the event is left untouched.
    if (d.isEnabled() == false) { return; }
    int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
        lng("Changing the calculation mode may result in possible loss of data. please confirm..."), lng("Confirmation"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);

    // Cancel and closing the dialog both count as refusal and consume the event.
    if (answer != JOptionPane.OK_OPTION) {
      e.consume();
      return; // end rule
    }
  }

  private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
