/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons.client.ems): scanned
 * documents are images and PDF files.
 */
package un.adtcommons.client.ems;

public class ScanFileFilter extends so.swing.filelist.KFileFilter {
    @Override
    public boolean accept(java.io.File f) {
        String n = f.getName().toLowerCase();
        return f.isDirectory() || n.endsWith(".pdf") || n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".tif") || n.endsWith(".tiff") || n.endsWith(".gif");
    }
    @Override
    public String getDescription() { return "Scanned documents (PDF, images)"; }
}
