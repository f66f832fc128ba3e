/*
 * Stand-in for the ASYCUDA desktop (so.kernel.client.DesktopMain), the start
 * of the program: a window with a desktop pane and a menu of the binders read
 * from the project's binder settings. Per binder its operations; per open
 * document its final actions and menu events. It opens a binder on
 * StartOperationEvent and closes a document on DoCloseEvent; a binder that no
 * module here provides says it is not available.
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import so.kernel.core.AbstractOperation;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;
import so.kernel.core.Operations;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.server.AppServer;

public class DesktopMain extends JFrame implements Document.Host {

    private static DesktopMain instance;

    private final JDesktopPane desktop = new JDesktopPane();
    private final Map<Document, ClientDocument> open = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<Document, Map<Integer, JMenuItem>> eventItems = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<String> messages = java.util.Collections.synchronizedList(new ArrayList<>());
    private final Map<Document, List<so.kernel.core.events.NotifyEvent>> pending = new java.util.HashMap<>(); // notifications before the window shows

    private DesktopMain() {
        super("ASYCUDA - Customs broker");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().add(desktop, BorderLayout.CENTER);
        setPreferredSize(new Dimension(1280, 900));
        setJMenuBar(buildMenu());
        pack();
        Document.setDefaultHost(this);
    }

    public static synchronized DesktopMain sharedInstance() {
        if (instance == null) instance = new DesktopMain();
        return instance;
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> sharedInstance().setVisible(true));
    }

    // ---- what the project asks of the desktop -------------------------------
    public static String getUserName() { return AppServer.user(); }
    public static String getUserId() { return AppServer.user(); }
    public static Locale currentLocale() { return Locale.getDefault(); }
    public static JInternalFrame[] getAllInternalFrame() { return sharedInstance().desktop.getAllFrames(); }
    public static BinderShortcut getBinderShortcut(String name) { return BinderShortcut.get(name); }
    public static BinderShortcut getBinderShortcut(Integer id) { return BinderShortcut.get(id); }
    public JDesktopPane getDesktop() { return desktop; }

    /** The messages the desktop has shown (newest last). */
    public List<String> getMessages() { return messages; }

    /** Shows a message without stopping the caller. */
    public static void showError(String message) {
        DesktopMain d = sharedInstance();
        d.messages.add(message);
        if (java.awt.GraphicsEnvironment.isHeadless()) { System.out.println("Message: " + message); return; }
        Runnable r = () -> {
            JDialog dlg = new JOptionPane(message, JOptionPane.WARNING_MESSAGE).createDialog(d, "ASYCUDA");
            dlg.setModal(false);
            dlg.setVisible(true);
        };
        if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeLater(r);
    }

    // ---- menu -------------------------------------------------------------
    private JMenuBar buildMenu() {
        JMenuBar bar = new JMenuBar();
        JMenu binders = new JMenu("Binders");
        for (BinderShortcut b : BinderShortcut.all().values()) {
            JMenu m = new JMenu(b.getTitle());
            Operations ops = b.getOperations();
            for (int i = 0; i < ops.size(); i++) {
                AbstractOperation op = ops.getOperationAt(i);
                JMenuItem it = new JMenuItem(op.getName());
                it.addActionListener(e -> startFromMenu(b, op));
                m.add(it);
            }
            binders.add(m);
        }
        bar.add(binders);
        return bar;
    }

    private void startFromMenu(BinderShortcut b, AbstractOperation op) {
        if (op.getName().equals("Find") || op.isKnownIED()) openFinder(b.getBinderName(), op.getName());
        else startOperation(b.getBinderName(), op.getName(), null);
    }

    // ---- documents --------------------------------------------------------
    /** Opens a binder's document for an operation; null (with a message) when it cannot be. */
    public ClientDocument startOperation(String binderName, String operation, DataSet keys) {
        BinderShortcut b = BinderShortcut.get(binderName);
        if (b == null) {
            showError(binderName + " is not available");
            return null;
        }
        return startOperation(b, operation, keys);
    }

    public Finder openFinder(String binderName, String operation) {
        BinderShortcut b = BinderShortcut.get(binderName);
        if (b == null) {
            showError(binderName + " is not available");
            return null;
        }
        Finder f = new Finder(this, b, operation);
        addFrame(f);
        return f;
    }

    private void addFrame(JInternalFrame f) {
        Runnable r = () -> {
            desktop.add(f);
            if (f instanceof VisualDocument) ((VisualDocument) f).fit(); // with its menu bar, on the desktop: its whole page, up to the desktop's size
            f.setVisible(true);
            try { f.setSelected(true); } catch (java.beans.PropertyVetoException e) { /* ignore */ }
        };
        if (SwingUtilities.isEventDispatchThread()) r.run(); else { try { SwingUtilities.invokeAndWait(r); } catch (Exception e) { throw new IllegalStateException(e); } }
    }

    private void show(ClientDocument dc) {
        Document doc = dc.getDocument();
        VisualDocument vd = dc.getVisualDocument();
        JMenuBar bar = new JMenuBar();
        JMenu actions = new JMenu("Actions");
        for (Operation fa : dc.getOperation().getFinalActions()) {
            JMenuItem it = new JMenuItem(fa.getHumanName());
            it.addActionListener(e -> new Thread(() -> dc.runFinalAction(fa), "final action").start());
            actions.add(it);
        }
        bar.add(actions);
        JMenu events = new JMenu("Events");
        Map<Integer, JMenuItem> items = new LinkedHashMap<>();
        for (Map.Entry<Integer, String> ev : dc.getBinder().getEvents().entrySet()) {
            JMenuItem it = new JMenuItem(ev.getValue());
            int id = ev.getKey();
            it.setEnabled(doc.isOperationEventEnabled(id));
            it.setVisible(doc.isOperationEventVisible(id));
            it.addActionListener(e -> new Thread(() -> doc.fire(new KernelEvent(doc, id)), "event " + id).start());
            events.add(it);
            items.put(id, it);
        }
        eventItems.put(doc, items);
        bar.add(events);
        vd.setJMenuBar(bar);
        vd.setTitle(vd.getTitle() + " - " + dc.getOperation().getName());
        vd.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) { closed(doc); }
        });
        addFrame(vd);
        synchronized (open) {
            open.put(doc, dc);
            for (so.kernel.core.events.NotifyEvent e : pending.getOrDefault(doc, new ArrayList<>())) notifyWindow(doc, e);
            pending.remove(doc);
        }
    }

    /** Fires a menu event of an open document. */
    public void fireEvent(Document doc, int id) {
        doc.fire(new KernelEvent(doc, id));
    }

    public ClientDocument getClientDocument(Document doc) { return open.get(doc); }
    public List<ClientDocument> getOpenDocuments() { synchronized (open) { return new ArrayList<>(open.values()); } }

    /** The menu item of a document's event (null when the binder has none). */
    public JMenuItem getEventItem(Document doc, int id) {
        Map<Integer, JMenuItem> m = eventItems.get(doc);
        return m == null ? null : m.get(id);
    }

    public void close(Document doc) {
        ClientDocument dc = open.get(doc);
        if (dc == null) return;
        Runnable r = () -> dc.getVisualDocument().dispose();
        if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeLater(r);
        closed(doc);
    }

    private void closed(Document doc) {
        if (open.remove(doc) != null) {
            eventItems.remove(doc);
            ErrorWindow.close(doc);
            doc.fire(new KernelEvent(doc, KernelEventConstants.DOCUMENT_CLOSED));
        }
    }

    // ---- Document.Host ----------------------------------------------------
    public void handle(Document doc, KernelEvent e) {
        if (e instanceof StartOperationEvent) {
            StartOperationEvent s = (StartOperationEvent) e;
            String binder = s.getBinderName();
            String op = s.getOperation();
            if (binder == null) {
                java.util.Enumeration<Integer> ids = classBinders(s.getDocumentClassName());
                if (!ids.hasMoreElements()) {
                    showError(s.getDocumentClassName() + " is not available");
                    return;
                }
                BinderShortcut b = BinderShortcut.get(ids.nextElement());
                binder = b.getBinderName();
                if (op == null) {
                    Operations ops = b.getOperations();
                    int i = s.getOperationIndex();
                    op = i >= 1 && i <= ops.size() ? ops.getOperationAt(i - 1).getName() : null;
                }
            }
            if (op != null && (op.startsWith("System ") || op.endsWith(" Retrieve")) && s.getKeys() != null && AppServer.get().read(binder, s.getKeys()) == null) return; // the system (e.g. "Selectivity Retrieve" after a release) retrieves a document only once it is made
            startOperation(binder, op, s.getKeys());
        } else if (e instanceof DoCloseEvent) {
            Object src = e.getSource();
            close(src instanceof Document ? (Document) src : doc);
        } else if (e instanceof so.kernel.core.events.NotifyEvent) {
            notifyWindow(doc, (so.kernel.core.events.NotifyEvent) e);
        } else if (e instanceof so.kernel.core.events.SendMailEvent) {
            try {
                java.io.File f = ((so.kernel.core.events.SendMailEvent) e).send();
                if (f != null) messages.add("Mail written to " + f);
            } catch (java.io.IOException ex) {
                showError("The mail cannot be sent: " + ex.getMessage());
            }
        }
    }

    /** A server notification handed to the document's window, on the Swing thread (once the window is shown). */
    private void notifyWindow(Document doc, so.kernel.core.events.NotifyEvent e) {
        synchronized (open) {
            ClientDocument dc = open.get(doc);
            if (dc == null) pending.computeIfAbsent(doc, d -> new ArrayList<>()).add(e);
            else if (dc.getVisualDocument() instanceof KVisualDocument) SwingUtilities.invokeLater(() -> ((KVisualDocument) dc.getVisualDocument()).notify(e));
        }
    }

    private static java.util.Enumeration<Integer> classBinders(String className) {
        java.util.Vector<Integer> v = new java.util.Vector<>();
        for (BinderShortcut b : BinderShortcut.all().values()) if (className.equals(b.getDocumentClass())) v.add(b.getShortcutId());
        return v.elements();
    }

    public void setOperationEvent(Document doc, int id, Boolean enabled, Boolean visible) {
        JMenuItem it = getEventItem(doc, id);
        if (it == null) return;
        SwingUtilities.invokeLater(() -> {
            if (enabled != null) it.setEnabled(enabled);
            if (visible != null) it.setVisible(visible);
        });
    }

    /** Leaves the program: closes the documents and the window. */
    public static void goodBye(int status) {
        DesktopMain d = sharedInstance();
        for (ClientDocument dc : d.getOpenDocuments()) d.close(dc.getDocument());
        d.dispose();
    }

    /** Opens a document through a given shortcut (e.g. one carrying data for it). */
    public ClientDocument startOperation(BinderShortcut b, String operation, DataSet keys) {
        try {
            ClientDocument dc = ClientDocument.open(b, operation, keys, true, this);
            show(dc);
            return dc;
        } catch (ClientDocument.OpenException ex) {
            showError(ex.getMessage());
            return null;
        }
    }

    /** A client setting (as GlobalConfigUtilities reads it). */
    public static String getString(String key) { return un.globalConfig.util.GlobalConfigUtilities.getProperty(key); }

    /**
     * Hands the results of a search (a wild card of ClientTransactionManager)
     * to a handler through a result channel on the loopback interface: the
     * handler asks (273), the server answers 4369, then each request (1) gets
     * a result (17 and the item) until none is left (18).
     */
    public static void registerWildCard(Object wildCard, so.kernel.core.KTLHandler handler) throws java.io.IOException {
        java.util.List<so.kernel.core.search.ResultItem> results = ((ClientTransactionManager.WildCard) wildCard).results;
        java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (java.net.Socket s = server.accept()) {
                so.kernel.core.search.SearchResultOutputStream out = new so.kernel.core.search.SearchResultOutputStream(s.getOutputStream());
                so.kernel.core.search.SearchResultInputStream in = new so.kernel.core.search.SearchResultInputStream(s.getInputStream());
                if (in.readInt() != 273) return;
                out.writeInt(4369);
                out.flush();
                java.util.Iterator<so.kernel.core.search.ResultItem> it = results.iterator();
                while (in.readInt() == 1) {
                    if (it.hasNext()) { out.writeInt(17); out.writeResult(it.next()); }
                    else out.writeInt(18);
                    out.flush();
                }
            } catch (java.io.IOException e) {
                // the handler closed the channel
            } finally {
                try { server.close(); } catch (java.io.IOException e) { /* closed */ }
            }
        }, "search results");
        t.setDaemon(true);
        t.start();
        java.net.Socket client = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), server.getLocalPort());
        handler.run(client);
    }
}
