/*
 * Handles an attached-finder request by starting a search on the tariff search class in place of
 * the default finder. The global property .tar.acces can turn this off. Otherwise the rule takes
 * the first shortcut for that class with the right to operation 357. It fires a Search start event
 * carrying the document keys and the rule's data set, then consumes the request.
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.Enumeration;

import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.Operations;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.kernel.core.events.StartOperationEvent;

import un.globalConfig.util.GlobalConfigUtilities;

public class R_OpenTsc extends Rule
  {
    private DataSet set;
    public R_OpenTsc(DataSet set)
      {
        this.set = set;
      }
    public void apply(KernelEvent e)
      {
        // Only the exact value N turns the rule off; null or any other value lets the search open.
        String tar = GlobalConfigUtilities.getProperty(".tar.acces");
        if ("N".equals(tar))
          {
            return;
          }
        // The cast assumes the rule is bound only to finder-preparation events.
        PrepareAttachedFinderEvent ev = (PrepareAttachedFinderEvent) e;
        openAsytar(ev.getDocument());
        // The event is consumed even when openAsytar found no usable shortcut and returned false.
        e.consume();
      }
    private boolean openAsytar(Document doc)
      {
        String classToOpen = "un.asyval.tscsearch.D_TscSearch";
        String operationToPerform = "Search";
        int opId = 357;
        Enumeration e = ClientBinderInfo.getAllShortcutIdsForClass(classToOpen);
        DataSet keys = (DataSet)doc.getKeys().clone();
        while (e.hasMoreElements())
        {
          int id = (Integer)e.nextElement();
          // The first shortcut with this access right ends the loop either way, so later shortcuts
          // are never tried even if this one lacks the operation.
          if (ClientBinderInfo.checkAccessRight(id, opId))
          {
            BinderShortcut bs = ClientBinderInfo.createBinderShortcut(id, keys);
            Operations ops = ClientBinderInfo.getValidOperations(id);
            Operation op = ops.getOperation(opId);
            if (op != null)
            {
              // The rule's data set is passed to the search in a list kept on the shortcut under
              // the name hidden.
              ArrayList hiddenData = new ArrayList();
              bs.tmp("hidden", hiddenData);
              hiddenData.add(set);
              StartOperationEvent ev = new StartOperationEvent(doc, "Search", bs);
              doc.fire(ev);
              return true;
            } else
            {
              return false;
            }
          }
        }
        // Reached when the class has no shortcuts or none grants operation 357.
        return false;
      }
  }
