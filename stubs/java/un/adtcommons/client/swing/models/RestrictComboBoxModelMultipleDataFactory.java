/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): a lookup model
 * restricted to the rows of a reference table whose key (first column) is in
 * a list (the content of the given data, a String[]), showing one column.
 */
package un.adtcommons.client.swing.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import so.kernel.core.Data;
import so.kernel.core.HTModel;

public final class RestrictComboBoxModelMultipleDataFactory {

    private RestrictComboBoxModelMultipleDataFactory() { }

    public static ComboBoxModel<String> getComponent(Data allowed, HTModel model, Object format, String column) {
        List<String> keys = new ArrayList<>();
        Object c = allowed == null ? null : allowed.getContent();
        if (c instanceof String[]) for (String s : (String[]) c) keys.add(s.trim().toUpperCase());
        DefaultComboBoxModel<String> out = new DefaultComboBoxModel<>();
        for (Map<String, String> row : model.rows()) {
            String key = row.values().iterator().next();
            if (key != null && keys.contains(key.trim().toUpperCase()) && row.get(column) != null) out.addElement(row.get(column));
        }
        return out;
    }

    /** The keys a restricted model allows (for checks). */
    public static List<String> keys(Data allowed) {
        Object c = allowed == null ? null : allowed.getContent();
        return c instanceof String[] ? Arrays.asList((String[]) c) : new ArrayList<>();
    }
}
