/*
 * Stand-in for the ASYCUDA gateway (un.asygate.mmutils.client): a change of a
 * file list panel (upload, retrieve, download, delete...), by its number.
 */
package un.asygate.mmutils.client;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class FileListPanelEvent extends TableModelEvent {
    public static final String[] PROPERTY_NAME = {"none", "upload", "retrieve", "download", "refresh", "delete", "execute", "changed"};
    private final int type;
    private final Object[] params;

    public FileListPanelEvent(TableModel source, int type, Object[] params) {
        super(source);
        this.type = type;
        this.params = params;
    }
    public int getOperationType() { return type; }
    public Object[] getParams() { return params; }

    public int getOpType() { return type; }
}
