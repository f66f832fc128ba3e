/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): the codes of a
 * historized reference table restricted to those held by a data (a String[]
 * of allowed codes; all codes when it holds none).
 */
package un.adtcommons.client.swing.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import so.kernel.client.KLookupModel;
import so.kernel.core.Data;
import so.kernel.core.ht.DefaultHistorizeModel;

public class RestrictHTComboBoxModelMultipleData extends RestrictComboBoxModelMultipleDataFactory.Model {

    public RestrictHTComboBoxModelMultipleData(Data data, DefaultHistorizeModel model, KLookupModel format, String keyColumn) {
        super(values(data, model, keyColumn));
    }

    private static List<String> values(Data data, DefaultHistorizeModel model, String keyColumn) {
        Object allowed = data == null ? null : data.getContent();
        List<String> keys = allowed instanceof String[] ? Arrays.asList((String[]) allowed) : null;
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : model.getRows()) {
            String k = row.get(keyColumn);
            if (k != null && (keys == null || keys.stream().anyMatch(x -> x != null && x.trim().equalsIgnoreCase(k)))) out.add(k);
        }
        return out;
    }
}
