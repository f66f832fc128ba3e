/*
 * Stand-in for the ASYCUDA EMS library: a text property stored as itself.
 */
package so.ems.client.facet.property.convertor;

import so.ems.client.facet.property.ValueConvertor;

public class StringConvertor implements ValueConvertor {
    private static final StringConvertor INSTANCE = new StringConvertor();
    public static StringConvertor getInstance() { return INSTANCE; }
    public Class<?> getValueClass() { return String.class; }
    public Object decode(String s) { return s; }
    public String encode(Object v) { return v == null ? null : v.toString(); }
}
