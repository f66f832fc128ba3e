/*
 * Stand-in for the ASYCUDA swing library (so.swing.filelist): which files may
 * be put in a file list.
 */
package so.swing.filelist;

public class KFileFilter extends javax.swing.filechooser.FileFilter {
    public boolean accept(java.io.File f) { return true; }
    public String getDescription() { return "All files"; }
}
