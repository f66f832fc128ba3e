/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the binders the
 * user may open, and the user's rights (setting Client.rights.denied: a comma
 * list of "binder name:operation").
 */
package so.kernel.core;

import java.util.Enumeration;
import java.util.Vector;

import un.globalConfig.util.GlobalConfigUtilities;

public final class ClientBinderInfo {

    private ClientBinderInfo() { }

    static boolean isAllowed(String binderName, String operation) {
        String denied = GlobalConfigUtilities.getProperty("Client.rights.denied");
        if (denied == null) return true;
        for (String d : denied.split(",")) if (d.trim().equals(binderName + ":" + operation)) return false;
        return true;
    }

    /** The shortcut ids of the binders whose document is of that class. */
    public static Enumeration<Integer> getAllShortcutIdsForClass(Class<?> docClass) {
        Vector<Integer> v = new Vector<>();
        for (BinderShortcut b : BinderShortcut.all().values()) {
            if (docClass.getName().equals(b.getDocumentClass())) v.add(b.getShortcutId());
        }
        return v.elements();
    }

    /** Whether the user may run the binder's operation of that number (its position, from 1). */
    public static boolean checkAccessRight(Integer shortcutId, int operationNumber) {
        BinderShortcut b = BinderShortcut.get(shortcutId);
        if (b == null) return false;
        Operations ops = b.getOperations();
        if (operationNumber < 1 || operationNumber > ops.size()) return true;
        return isAllowed(b.getBinderName(), ops.getOperationAt(operationNumber - 1).getName());
    }

    public static BinderShortcut createBinderShortcut(Integer shortcutId) {
        return BinderShortcut.get(shortcutId);
    }

    public static BinderShortcut createBinderShortcut(Integer shortcutId, DataSet keys) {
        BinderShortcut b = BinderShortcut.get(shortcutId);
        return b == null ? null : b.withKeys(keys);
    }

    public static Operations getValidOperations(Integer shortcutId) {
        return BinderShortcut.get(shortcutId).getOperations();
    }

    /** The shortcut ids of the binders whose document is of the named class. */
    public static Enumeration<Integer> getAllShortcutIdsForClass(String className) {
        Vector<Integer> v = new Vector<>();
        for (BinderShortcut b : BinderShortcut.all().values()) if (className.equals(b.getDocumentClass())) v.add(b.getShortcutId());
        return v.elements();
    }
}
