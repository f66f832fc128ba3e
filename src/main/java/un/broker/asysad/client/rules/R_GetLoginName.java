/*
 * Fetches the login name from the server through middle event 3049 and stores it in the
 * declaration's normal section.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;

/**
 * Loads the login name from the server into the document.
 */
public class R_GetLoginName extends Rule {
  public R_GetLoginName() {
  }

  public void apply(KernelEvent e) {
    D_asysad doc = (D_asysad) e.getSource();
    TransactionEvent te = null;
    te = doc.applyMiddleEvent(3049, new DataSet());

    // On a server exception or null result the field is left unchanged.
    if ((te.getException() == null) && (te.getResult() != null)) {
      DataSet result = te.getResult();
      doc.ds("normal").de("LOGIN_NAME").tryToSetContent(result.
          de("LOGIN_NAME").getString("").trim());
      // Marks the fetched name as the original content.
      doc.ds("normal").de("LOGIN_NAME").changeOriginalContent();
    }
  }
}
