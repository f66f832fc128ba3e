/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): combo box models of a
 * reference table restricted to the rows whose key column holds one of the
 * given values (e.g. the offices a user may work in).
 */
package un.adtcommons.client.swing.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import so.kernel.client.KLookupModel;
import so.kernel.core.Data;
import un.kernel.core.HistorizedModelDelegator;

public final class RestrictComboBoxModelMultipleDataFactory {

    private RestrictComboBoxModelMultipleDataFactory() { }

    /** The restricted values of a model. */
    public static class Model {
        private final List<String> values;
        private final HistorizedModelDelegator tableModel;
        Model(List<String> values) { this(values, null); }
        Model(List<String> values, HistorizedModelDelegator tableModel) { this.values = values; this.tableModel = tableModel; }
        public List<String> getValues() { return values; }
        /** The model of the whole table the values come from. */
        public HistorizedModelDelegator getTableModel() { return tableModel; }
    }

    /**
     * The model's column for the rows whose keyColumn is one of the values
     * held by data (a String[]); all rows when data holds none.
     */
    public static Model getComponent(Data data, HistorizedModelDelegator model, KLookupModel format, String keyColumn) {
        Object allowed = data == null ? null : data.getContent();
        List<String> keys = allowed instanceof String[] ? Arrays.asList((String[]) allowed) : null;
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : model.getRows()) {
            String k = row.get(keyColumn.endsWith("_NAM") ? keyColumn.replace("_NAM", "_COD") : keyColumn);
            if (keys == null || k != null && keys.stream().anyMatch(x -> x.trim().equalsIgnoreCase(k))) out.add(model.valueOf(row));
        }
        return new Model(out, model);
    }
}
