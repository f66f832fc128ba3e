/*
 * Stand-in for the ASYCUDA EMS library: converts a property value to and from
 * its stored text.
 */
package so.ems.client.facet.property;

public interface ValueConvertor {
    Class<?> getValueClass();
    Object decode(String s);
    String encode(Object value);
}
