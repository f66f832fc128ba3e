/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the visual
 * document of the kernel's binders.
 */
package so.kernel.client;

public class KVisualDocument extends VisualDocument {

    // ---- its Cancel entry, masks, menu bar and rules; what it is told (opened, closed, notified) ----
    /** The "Cancel" entry of the document's menu. */
    protected final javax.swing.JMenuItem menuItemCancel = new javax.swing.JMenuItem("Cancel");

    /** The format of a free text of 35 characters. */
    public static so.kernel.client.KLookupModel fmt_ANY35() { return new so.kernel.client.KLookupModel("ANY35"); }

    /** Called when the window has been shown. */
    protected void justOpened() { }

    /** Called when the window is closed: lets go of what it holds. */
    protected void destroy() { }

    /** Registers the rules of the screens. */
    protected void initRules() { }

    /** The document's own menu bar (none by default: the desktop's menus serve). */
    protected javax.swing.JMenuBar createMenuBar() { return null; }

    /** A notification pushed by the server to this document. */
    protected void notificationFromServer(so.kernel.core.events.NotifyEvent e) { }

    /** Hands a server notification to the window (on the Swing thread). */
    public void notify(so.kernel.core.events.NotifyEvent e) {
        if (javax.swing.SwingUtilities.isEventDispatchThread()) notificationFromServer(e);
        else try { javax.swing.SwingUtilities.invokeAndWait(() -> notificationFromServer(e)); } catch (Exception ex) { throw new IllegalStateException(ex); }
    }
    /** The masks of text fields: any 35 characters; upper-case 17. */
    public static String fmt_UN17() { return "UN17"; }

    /** The form at a position of the tabs. */
    public VisualForm getFormAtTabbedPane(int i) {
        java.awt.Component c = getTabbedPane().getComponentAt(i);
        return c instanceof VisualForm ? (VisualForm) c : getVisualFormAt(i);
    }
}
