/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.rules): the
 * answer of a server read: a type (FOUND, or NOT_FOUND = 3) and a data set
 * (the record or its keys).
 */
package so.kernel.core.rules;

import java.io.Serializable;

import so.kernel.core.DataSet;

public class DocumentRead_Item implements Serializable {

    public static final int FOUND = 1;
    public static final int NOT_FOUND = 3;

    private final int type;
    private final DataSet dataSet;

    public DocumentRead_Item(int type, DataSet dataSet) {
        this.type = type;
        this.dataSet = dataSet;
    }

    public int getType() { return type; }
    public DataSet getDataSet() { return dataSet; }
}
