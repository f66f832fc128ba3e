/*
 * Stand-in for the ASYCUDA gateway (un.asygate.mmutils.client): files handed
 * over by drag and drop.
 */
package un.asygate.mmutils.client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

public class FileSelection implements Transferable {
    private final List<?> files;
    public FileSelection(List<?> files) { this.files = files; }
    public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
    public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
    public Object getTransferData(DataFlavor f) { return files; }
}
