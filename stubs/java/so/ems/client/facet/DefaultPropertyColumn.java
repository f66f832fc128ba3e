/*
 * Stand-in for the ASYCUDA EMS library (so.ems.client.facet): a property
 * column of a file list: its name, label and value convertor.
 */
package so.ems.client.facet;

import so.ems.client.facet.property.ValueConvertor;

public class DefaultPropertyColumn {
    private final String name, label;
    private final ValueConvertor convertor;

    public DefaultPropertyColumn(String name, String label, Object intl, ValueConvertor convertor) {
        this.name = name; this.label = label; this.convertor = convertor;
    }
    public String getName() { return name; }
    public String getLabel() { return label; }
    public ValueConvertor getConvertor() { return convertor; }
}
