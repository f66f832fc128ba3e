/*
 * Stand-in for the ASYCUDA EMS library: whether a typed cell value is valid.
 */
package so.ems.client.facet.property;

public interface CellValidator {
    boolean validate(Object value);
}
