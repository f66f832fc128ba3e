/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): opens binders'
 * screens for the code (an operation of a shortcut, an attached finder).
 */
package so.kernel.client;

import so.kernel.core.AbstractOperation;
import so.kernel.core.BinderShortcut;
import so.kernel.core.LinkedFieldKeyInfo;

public final class VisualBinderManager {
    private VisualBinderManager() { }

    /** Opens the shortcut's document for the operation; answers its window (null when it cannot be opened). */
    public static Object startUserTransactionVisualBinder(BinderShortcut b, Object operation) {
        if (b == null) return null;
        String op = operation instanceof AbstractOperation ? ((AbstractOperation) operation).getName() : String.valueOf(operation);
        ClientDocument dc = DesktopMain.sharedInstance().startOperation(b, op, null);
        return dc == null ? null : dc.getVisualDocument();
    }

    /** Opens the finder attached to a field (binder and operation set with setAttachedFinder). */
    public static void startAttachedFinder(VisualDocument vd, LinkedFieldKeyInfo info) {
        String[] f = info.getField().getAttachedFinder();
        if (f == null || f[0] == null) { DesktopMain.showError("No finder is attached to " + info.getField().getHumanName()); return; }
        DesktopMain.sharedInstance().openFinder(f[0], f[1]);
    }
}
