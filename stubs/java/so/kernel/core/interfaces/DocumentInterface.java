/*
 * Stand-in for the ASYCUDA desktop framework: a document or sub-document whose
 * fields can be found by path.
 */
package so.kernel.core.interfaces;

import so.kernel.core.DataField;

public interface DocumentInterface {
    DataField findDataField(String path);
}
