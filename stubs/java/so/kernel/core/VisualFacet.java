/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): shows a data in
 * a Swing component and writes the user's edits back through tryToSetContent.
 * The component follows the data's content, enabled state and error.
 */
package so.kernel.core;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public abstract class VisualFacet<T> implements PropertyChangeListener {

    protected Data data;
    protected JComponent component;
    private Border normalBorder;
    private boolean updating;
    private Object writing; // the value the facet is writing to the data
    private String ownToolTip; // the component's own tooltip, while it shows an error instead
    private boolean showingError;

    protected VisualFacet(Data data, JComponent component) {
        this.component = component;
        if (component != null) normalBorder = component.getBorder();
        setData(data);
    }

    public Data getData() { return data; }
    public JComponent getComponent() { return component; }

    public void setData(Data d) {
        if (data != null) data.removePropertyChangeListener(this);
        data = d;
        if (data != null) {
            data.addPropertyChangeListener(this);
            if (component != null) {
                data.nameAfter(component.getToolTipText());
                component.setEnabled(data.isEnabled());
                refresh();
            }
        }
    }

    /** Stops following the data. */
    public void detach() {
        if (data != null) data.removePropertyChangeListener(this);
    }

    /** Shows the data's content in the component. */
    public abstract void refresh();

    /** Refreshes the component: what it tells meanwhile is not the user's edit, so it writes nothing to the data. */
    public void showContent() {
        boolean was = updating;
        updating = true;
        try { refresh(); } finally { updating = was; }
    }

    /** The component's value as the data's content. */
    public Object getValue() { return null; }

    /** Writes the component's value to the data. */
    public boolean commit() {
        if (data == null || updating) return true;
        return commit(getValue());
    }

    /** Writes a value to the data as the component's. */
    protected boolean commit(Object v) {
        if (data == null || updating) return true;
        Object old = data.getContent();
        if (v == null ? old == null || old.toString().isEmpty() : v.equals(old) || (old != null && v.toString().equals(old.toString()))) return true;
        updating = true;
        writing = v;
        try {
            return data.tryToSetContent(v);
        } finally {
            updating = false;
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        boolean byRule = updating && !java.util.Objects.equals(evt.getNewValue(), writing); // a rule changed the data the facet is writing
        Runnable r = () -> {
            if (component == null) return;
            String p = evt.getPropertyName();
            if ("Enabled".equals(p)) component.setEnabled(data.isEnabled());
            else if ("Error".equals(p)) showError();
            else if ((!updating || byRule) && evt.getSource() == data) showContent();
        };
        if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeLater(r);
    }

    private void showError() {
        if (data.getErrorStatus() == Data.CORRECT) {
            component.setBorder(normalBorder);
            if (showingError) component.setToolTipText(ownToolTip);
            showingError = false;
        } else {
            if (!showingError) ownToolTip = component.getToolTipText();
            showingError = true;
            component.setBorder(BorderFactory.createLineBorder(data.getErrorStatus() == Data.ERROR ? Color.RED : Color.ORANGE, 2));
            component.setToolTipText(data.getErrorMessage());
        }
    }
}
