/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons.client.ems): the file
 * list of scanned documents.
 */
package un.adtcommons.client.ems;

public class ScanFileList extends so.swing.filelist.KFileList {
}
