/*
 * Keeps a list of file records behind a Swing table, each record an eight-slot Object array
 * holding scan code, scan description, file name, a local File, progress, instance id, length and
 * date. Added files are copied or moved into a private temporary directory under the local cache.
 * The model then fires FileListPanelEvents with codes 1 to 5 to ask listeners to delete, rename,
 * upload or download files, or to report that no unregistered file still has upload progress.
 * writeContent and readContent turn the list into a stream and back, rebuilding each File from the
 * temporary directory and the stored name. Both create that directory on first use.
 */
package un.broker.asysad.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;

import so.kernel.client.cache.LocalCache;

import un.asygate.mmutils.client.FileListPanelEvent;

/**
 * Row record: code, desc, file name, file, progress, instance id, length, date
 */

public class SadFileListPanelModel extends DefaultTableModel {

	/**
	 * Slot indexes into each row record. FILE_REC_LENGTH is the array size, one past the last
	 * slot, and BUFFER_SIZE is the chunk size copyFile uses.
	 */
	static final int SCAN_COD = 0;
	static final int SCAN_DSC = 1;
	static final int FILE_NAME = 2;
	static final int FILE_OBJECT = 3;
	static final int FILE_PROGRESS = 4;
	static final int FILE_INSTANCE_ID = 5;
	static final int FILE_LENGTH = 6;
	static final int FILE_DATE = 7;
	static final int FILE_REC_LENGTH = 8;
	static final int BUFFER_SIZE = 1024;

	/**
	 * Rows in table order, each an Object array of FILE_REC_LENGTH slots. getRowCount, getValueAt,
	 * insertRow and removeRow are overridden to use this list instead of the inherited data
	 * vector.
	 */
	private transient Vector vector = null;

	/**
	 * Directory holding the local copies; null until prepareTempDir runs, and null again after
	 * clearFiles.
	 */
	private transient File tempDir = null;
	private transient boolean editable = false;
	/**
	 * True only while readContent is replacing the rows.
	 */
	boolean updatingContent = false;

	
	/**
	 * Only the first column_count slots are shown as columns; with the default of 2 these are the
	 * scan code and description.
	 */
	private int column_count = 2;
	
	// base folder of the local cache
	File localCacheBaseFolder = LocalCache.getCacheFileForRead("");
	
	public SadFileListPanelModel() {
		super();
		vector = new Vector();
	}

	/**
	 * Creates the directory once, and later calls return at once until clearFiles sets tempDir
	 * back to null. A unique temporary file name is taken under .tmpFileListPanel and that file is
	 * turned into a directory, so each model gets its own folder.
	 */
	private void prepareTempDir() {
		if (tempDir != null) return;

		try {
			File dndBaseFolder = new File(localCacheBaseFolder, ".tmpFileListPanel");
			if (!dndBaseFolder.exists()) {
				// Registered before mkdir so the shared folder is scheduled for removal at exit; a
				// directory is only removed then if it is empty.
				dndBaseFolder.deleteOnExit();
				dndBaseFolder.mkdir();
			}
			tempDir = File.createTempFile("dnd", "", dndBaseFolder);
			boolean ok = convertFileToDir(tempDir);
			// tempDir stays set even when the conversion fails, so later calls do not try again.
			if (!ok)
				System.out.println("Temporary directory could not be created: " + tempDir.getAbsolutePath());
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/**
	 * Deletes the plain file at this path and creates a directory at the same path. Each step runs
	 * only if the previous one succeeded, and the result is false as soon as one fails.
	 */
	private synchronized boolean convertFileToDir(File file) {
		boolean result = file.delete();

		if (result)
			result = file.mkdir();
		if (result)
			file.deleteOnExit();

		return result;
	}

	// Save the data vector to the ObjectOutputStream
	public void writeContent(ObjectOutputStream out) throws IOException {
		// The stream layout is a row count followed by seven objects per row: code, description,
		// name, progress, instance id, length, date. readContent reads the same order, so the two
		// must change together. The File slot is not written because it is rebuilt from the name.
		prepareTempDir();
		out.writeInt(getRowCount());
		for (int i = 0; i < getRowCount(); i++) {
			Object[] rec = (Object[]) getFileRecAt(i);

			out.writeObject(rec[SadFileListPanelModel.SCAN_COD]);
			out.writeObject(rec[SadFileListPanelModel.SCAN_DSC]);
			out.writeObject(rec[SadFileListPanelModel.FILE_NAME]);
			out.writeObject(rec[SadFileListPanelModel.FILE_PROGRESS]);
			out.writeObject(rec[SadFileListPanelModel.FILE_INSTANCE_ID]);
			out.writeObject(rec[SadFileListPanelModel.FILE_LENGTH]);
			out.writeObject(rec[SadFileListPanelModel.FILE_DATE]);
		}
	}

	// Read the data from the input stream to the data vector
	public void readContent(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// A null stream leaves the rows as they are.
		if (in != null) {
			
			this.updatingContent = true;
			
			prepareTempDir();

			int size = in.readInt();
			// Rows are built in a new list and swapped in only after all of them are read, so an
			// exception while reading leaves the previous rows in place.
			Vector newVector = new Vector();
			for (int i = 0; i < size; i++) {
				Object[] row = new Object[SadFileListPanelModel.FILE_REC_LENGTH];				
				row[SadFileListPanelModel.SCAN_COD] = in.readObject();
				row[SadFileListPanelModel.SCAN_DSC] = in.readObject();
				row[SadFileListPanelModel.FILE_NAME] = in.readObject();
				// The local path is the temporary directory plus the stored name, so a file
				// written earlier under that name is found again.
				File file = new File(tempDir, (String) row[SadFileListPanelModel.FILE_NAME]);
				row[SadFileListPanelModel.FILE_OBJECT] = file;

				row[SadFileListPanelModel.FILE_PROGRESS] = in.readObject();
				row[SadFileListPanelModel.FILE_INSTANCE_ID] = in.readObject();

				// For registered rows the progress read from the stream is replaced: 100 when the
				// local copy is present, otherwise 0 plus a download request. Rows with a null
				// instance id keep the stored progress. Example: name a.pdf with id 7 and no such
				// file in tempDir gives progress 0 and a code 5 event carrying 7 and the file.
				if (file.exists() && row[SadFileListPanelModel.FILE_INSTANCE_ID] != null)
					row[SadFileListPanelModel.FILE_PROGRESS] = new Integer(100);
				else if (!file.exists() && row[SadFileListPanelModel.FILE_INSTANCE_ID] != null) {
					row[SadFileListPanelModel.FILE_PROGRESS] = new Integer(0);
					downloadFile(file, row[SadFileListPanelModel.FILE_INSTANCE_ID]);
				}

				row[SadFileListPanelModel.FILE_LENGTH] = in.readObject();
				row[SadFileListPanelModel.FILE_DATE] = in.readObject();
				newVector.add(row);
			}

			// The old list is cleared only after the field points at the new one.
			Vector old = vector;
			vector = newVector;
			old.clear();
			
			this.updatingContent = false;
			
		}
	}
	
	public boolean isUpdatingContent(){
		return this.updatingContent;
	}

	public String getPath() {
		return tempDir.getPath();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	public int getRowCount() {
		if (vector == null)
			return 0;
		return vector.size();
	}

	public void setColumnCount(int size){
		this.column_count = size;
	}
	
	public int getColumnCount() {
		return column_count;
	}

	/**
	 * Only the first column can be edited, and only on an editable model for a ready row, meaning
	 * a non-negative instance id and progress of at least 100.
	 */
	public boolean isCellEditable(int row, int column) {
		return editable && column == 0 && isReady(row);
	}

	/**
	 * Rows past the end read as null. column indexes the record slots directly, so any index below
	 * FILE_REC_LENGTH is accepted.
	 */
	public Object getValueAt(int row, int column) {
		if (row < getRowCount()) {
			Object[] rec = (Object[]) getFileRecAt(row);
			return rec[column];
		} else
			return null;

	}

	/**
	 * Returns 0 when nothing changes or the rename worked, 1 when a file with the new name already
	 * exists in the temporary directory, and 2 when renameTo fails. Only FILE_NAME calls have any
	 * effect. When the local file does not exist, the record is left untouched and 0 is returned.
	 * After a rename the cell update and a code 2 event are fired.
	 */
	public int setFileNameAt(Object aValue, int row, int column) {
		if (column != SadFileListPanelModel.FILE_NAME)
			return 0;
		Object[] rec = (Object[]) getFileRecAt(row);
		if (aValue.equals(rec[SadFileListPanelModel.FILE_NAME]))
			return 0;
		File file = (File) rec[SadFileListPanelModel.FILE_OBJECT];
		if (file.exists()) {
			File newFile = new File(tempDir, (String) aValue);
			if (newFile.exists())
				return 1;
			else if (file.renameTo(newFile)) {
				rec[SadFileListPanelModel.FILE_NAME] = aValue;
				rec[SadFileListPanelModel.FILE_OBJECT] = newFile;
				newFile.deleteOnExit();
				fireTableCellUpdated(row, column);
				renameFile();
			} else
				return 2;
		}
		return 0;
	}

	public void removeRow(int row) {
		removeRow(row, true);
	}

	/**
	 * The record is read before it is removed so its instance id can still go into the code 1
	 * event. That event asks listeners to refresh the data and, when fileDelete is true, to delete
	 * the stored file.
	 */
	public void removeRow(int row, boolean fileDelete) {
		Object[] rec = (Object[]) getFileRecAt(row);
		if (fileDelete) { // temporary file
			File file = (File) rec[SadFileListPanelModel.FILE_OBJECT];
			file.delete();
		}
		vector.removeElementAt(row);
		fireTableRowsDeleted(row, row);
		deleteFile(rec[SadFileListPanelModel.FILE_INSTANCE_ID], true, fileDelete);
	}

	/**
	 * Drops the row, deleting its local file and firing the delete event, only when the local copy
	 * is gone.
	 */
	public void removeRowIfFileDeleted(int row) {
		Object[] rec = (Object[]) getFileRecAt(row);
		File file = (File) rec[SadFileListPanelModel.FILE_OBJECT];
		if (!file.exists())
			removeRow(row, true);
	}

	/**
	 * Stores data as given, with no check that it is a full record; unlike insertFileAt it neither
	 * copies a file nor asks for an upload.
	 */
	public void insertRow(int row, Object data) {
		vector.add(row, data);
		fireTableRowsInserted(row, row);
	}

	public String getFileNameAt(Object[] rec) {
		return (String) rec[SadFileListPanelModel.FILE_NAME];
	}

	public File getFileAt(Object[] rec) {
		return (File) rec[SadFileListPanelModel.FILE_OBJECT];
	}

	public long getFileLengthAt(Object[] rec) {
		return (Long) rec[SadFileListPanelModel.FILE_LENGTH];
	}

	public long getFileDateAt(Object[] rec) {
		return (Long) rec[SadFileListPanelModel.FILE_DATE];
	}

	public String getFileNameAt(int row) {
		return getFileNameAt(getFileRecAt(row));
	}

	public File getFileAt(int row) {
		return getFileAt(getFileRecAt(row));
	}

	public long getFileLengthAt(int row) {
		return getFileLengthAt(getFileRecAt(row));
	}

	public long getFileDateAt(int row) {
		return getFileDateAt(getFileRecAt(row));
	}

	public Object getInstanceId(File file) {
		Object[] rec = getFileRec(file);
		return rec[SadFileListPanelModel.FILE_INSTANCE_ID];
	}

	public Object getInstanceIdAt(int row) {
		return getInstanceIdAt(getFileRecAt(row));
	}

	public Object getInstanceIdAt(Object[] rec) {
		return rec[SadFileListPanelModel.FILE_INSTANCE_ID];
	}

	public int getProgressAt(int row) {
		return getProgressAt(getFileRecAt(row));
	}

	public int getProgressAt(Object[] rec) {
		Object progress = rec[SadFileListPanelModel.FILE_PROGRESS];
		if (progress == null)
			return 0;
		return ((Integer) progress).intValue();
	}

	public boolean isRegistered(int row) {
		return isRegistered(getFileRecAt(row));
	}

	/**
	 * Registered means an instance id that is present and not negative; the slot must hold a Long
	 * or the cast fails.
	 */
	public boolean isRegistered(Object[] rec) {
		return rec[SadFileListPanelModel.FILE_INSTANCE_ID] != null && ((Long) rec[SadFileListPanelModel.FILE_INSTANCE_ID]).longValue() >= 0;
	}

	/**
	 * Ready adds the condition that progress is at least 100, which setInstanceId sets, and which
	 * readContent sets when the local copy is present.
	 */
	public boolean isReady(int row) {
		Object[] rec = (Object[]) getFileRecAt(row);
		return rec[SadFileListPanelModel.FILE_INSTANCE_ID] != null && ((Long) rec[SadFileListPanelModel.FILE_INSTANCE_ID]).longValue() >= 0
				&& rec[SadFileListPanelModel.FILE_PROGRESS] != null && ((Integer) rec[SadFileListPanelModel.FILE_PROGRESS]).longValue() >= 100;
	}

	public boolean isReady(File file) {
		Object[] rec = getFileRec(file);
		return rec[SadFileListPanelModel.FILE_INSTANCE_ID] != null && ((Long) rec[SadFileListPanelModel.FILE_INSTANCE_ID]).longValue() >= 0
				&& rec[SadFileListPanelModel.FILE_PROGRESS] != null && ((Integer) rec[SadFileListPanelModel.FILE_PROGRESS]).intValue() >= 100;
	}

	/**
	 * Progress of zero or below is stored as null, which getProgressAt reports as 0 and isReady
	 * treats as not ready. A whole-table change is fired.
	 */
	public void setProgress(File file, int progress) {
		Object[] row = getFileRec(file);
		if (progress <= 0)
			row[SadFileListPanelModel.FILE_PROGRESS] = null;
		else
			row[SadFileListPanelModel.FILE_PROGRESS] = new Integer(progress);
		fireTableDataChanged();
	}

	/**
	 * A negative id is stored as null, and progress is set to 100 in both cases. The code 4 event
	 * fires only when no unregistered row still has progress above 0. For example, while another
	 * row has a null id and progress 40 the call is silent; once that row's id is set too, that
	 * call fires.
	 */
	public void setInstanceId(File file, long instanceId) {
		Object[] rec = getFileRec(file);
		if (instanceId < 0)
			rec[SadFileListPanelModel.FILE_INSTANCE_ID] = null;
		else
			rec[SadFileListPanelModel.FILE_INSTANCE_ID] = new Long(instanceId);

		rec[SadFileListPanelModel.FILE_PROGRESS] = new Integer(100);
		if (!isInProgress())
			fireTableChanged(new FileListPanelEvent(this, 4, new Object[] { this }));
	}

	// true while some unregistered file still has upload progress
	private boolean isInProgress() {
		Object[] rec = null;
		for (int i = getRowCount() - 1; i >= 0; i--) {
			rec = (Object[]) getFileRecAt(i);
			if (rec[SadFileListPanelModel.FILE_INSTANCE_ID] == null && getProgressAt(rec) > 0)
				return true;
		}
		return false;
	}

	/**
	 * Deletes each row's local copy and the temporary directory but keeps the rows. tempDir
	 * becomes null, so the next prepareTempDir creates a fresh directory.
	 */
	public void clearFiles() {
		Object[] rec = null;
		for (int i = getRowCount() - 1; i >= 0; i--) {
			rec = getFileRecAt(i);
			File file = (File) rec[SadFileListPanelModel.FILE_OBJECT];
			file.delete();
		}
		if (tempDir != null) {
			tempDir.delete();
			tempDir = null;
		}
	}

	/**
	 * Matches by name only, scanning from the last row, so with duplicate names the row nearest
	 * the end wins. Returns null after logging the path when no row matches.
	 */
	public Object[] getFileRec(File file) {
		Object[] rec = null;
		for (int i = getRowCount() - 1; i >= 0; i--) {
			rec = (Object[]) getFileRecAt(i);
			if (file.getName().equals(rec[SadFileListPanelModel.FILE_NAME]))
				return rec;
		}
		System.out.println("File not found: " + file.getPath());
		return null;
	}

	public Object[] getFileRecAt(int row) {
		return (Object[]) vector.get(row);
	}

	/**
	 * Swaps the content of an existing row: the old local copy is deleted, then the new file is
	 * copied or moved into its path. Actions other than COPY and MOVE, or any failed step, return
	 * before a record slot is changed. On success the old instance is dropped through a code 1
	 * event without a data refresh, the id is cleared, progress is reset and an upload is
	 * requested.
	 */
	public void replaceFileAt(Object[] rec, File file, int action, String[] scanValues) {
		if (!file.exists())
			return;

		File tempFile = (File) rec[SadFileListPanelModel.FILE_OBJECT];
		boolean ok = false;
		if (action == TransferHandler.COPY)
			ok = tempFile.delete() && copyFile(file, tempFile);
		else if (action == TransferHandler.MOVE)
			ok = tempFile.delete() && file.renameTo(tempFile);
		tempFile.deleteOnExit();
		if (!ok)
			return;

		rec[SadFileListPanelModel.SCAN_COD] = "";
		rec[SadFileListPanelModel.SCAN_DSC] = "";
		// A non-empty scanValues must hold at least two entries, code then description; otherwise
		// both stay empty strings.
		if (scanValues != null && scanValues.length > 0){
			rec[SadFileListPanelModel.SCAN_COD] = scanValues[0];
			rec[SadFileListPanelModel.SCAN_DSC] = scanValues[1];
		}

		rec[SadFileListPanelModel.FILE_PROGRESS] = new Integer(0);
		rec[SadFileListPanelModel.FILE_PROGRESS] = new Integer(0);
		deleteFile(rec[SadFileListPanelModel.FILE_INSTANCE_ID], false, true);
		rec[SadFileListPanelModel.FILE_INSTANCE_ID] = null;

		rec[SadFileListPanelModel.FILE_LENGTH] = new Long(tempFile.length());
		rec[SadFileListPanelModel.FILE_DATE] = new Long(tempFile.lastModified());
		uploadFile(tempFile);
	}

	/**
	 * A negative row appends. TransferHandler.NONE is rejected before anything is copied. COPY
	 * copies the file, and any other action moves it by renaming it into the temporary directory
	 * under its own name. The row is added, and an upload requested, only if that step succeeds.
	 */
	public void insertFileAt(int row, File file, int action, String[] scanValues) {
		if (!file.exists())
			return;
		if (row < 0) {
			appendFile(file, action, scanValues);
			return;
		}

		Object[] rec = new Object[SadFileListPanelModel.FILE_REC_LENGTH];
		
		rec[SadFileListPanelModel.SCAN_COD] = "";
		rec[SadFileListPanelModel.SCAN_DSC] = "";
		if (scanValues != null && scanValues.length > 0){
			rec[SadFileListPanelModel.SCAN_COD] = scanValues[0];
			rec[SadFileListPanelModel.SCAN_DSC] = scanValues[1];
		}
		rec[SadFileListPanelModel.FILE_NAME] = file.getName();
		rec[SadFileListPanelModel.FILE_PROGRESS] = new Integer(0);
		rec[SadFileListPanelModel.FILE_INSTANCE_ID] = null;

		if (action == TransferHandler.NONE) {
			System.out.println("Error: TransferHandler.NONE");
			return;
		}

		// A copy overwrites any local file of the same name already in the directory.
		File tempFile = new File(tempDir, file.getName());
		boolean ok;
		if (action == TransferHandler.COPY)
			ok = copyFile(file, tempFile);
		else
			ok = file.renameTo(tempFile);
		tempFile.deleteOnExit();
		if (ok) {
			rec[SadFileListPanelModel.FILE_OBJECT] = tempFile;
			rec[SadFileListPanelModel.FILE_LENGTH] = new Long(tempFile.length());
			rec[SadFileListPanelModel.FILE_DATE] = new Long(tempFile.lastModified());
			vector.add(row, rec);
			fireTableDataChanged();
			// uploadFile looks the row up again by name. The new row has a null id, so the upload
			// event fires unless a later row shares the name and has an id.
			uploadFile(tempFile);
		}
	}

	public void appendFile(File file,String[] scanValues) {
		appendFile(file, TransferHandler.COPY, scanValues);
	}

	/**
	 * Appending uses the current size as the insert position.
	 */
	public void appendFile(File file, int action,String[] scanValues) {
		int i = vector.size();
		insertFileAt(i, file, action,scanValues);
	}

	/**
	 * Copies in BUFFER_SIZE chunks, then gives the copy the source's last-modified time. Any
	 * IOException is logged and reported as false.
	 */
	public boolean copyFile(File in, File out) {
		try {
			FileInputStream fis = new FileInputStream(in);
			FileOutputStream fos = new FileOutputStream(out);
			byte[] buf = new byte[SadFileListPanelModel.BUFFER_SIZE];
			int i = 0;
			while ((i = fis.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
			fis.close();
			fos.close();
			setAttributes(in, out);
			return true;
		} catch (IOException e) {
			System.out.println(e);
			return false;
		}
	}

	private void setAttributes(File in, File out) {
		out.setLastModified(in.lastModified());
	}

	/**
	 * Fires the code 3 event with the file and this model only for rows without an instance id;
	 * registered rows are left as they are.
	 */
	private void uploadFile(File file) {
		Object instanceId = getInstanceId(file);
		if (instanceId != null) // TODO: decide which action to take with
								// registered files
			return;

		// notifies listeners to upload the file
		fireTableChanged(new FileListPanelEvent(this, 3, new Object[] { file, this }));
	}

	public void downloadFile(File file, Object instanceId) {
		downloadFile(file, instanceId, false);
	}

	/**
	 * Code 5 carries the id, the target file, this model and the always flag. The facet's listener
	 * skips lazy downloads unless always is true.
	 */
	public void downloadFile(File file, Object instanceId, boolean always) {
		fireTableChanged(new FileListPanelEvent(this, 5, new Object[] { instanceId, file, this, new Boolean(always) }));
	}

	private void renameFile() {
		fireTableChanged(new FileListPanelEvent(this, 2, new Object[] {}));
	}

	/**
	 * Code 1 carries the instance id and two flags: whether the listener should write the rows
	 * back to its data, and whether it should delete the stored file.
	 */
	private void deleteFile(Object instanceId, boolean updateData, boolean deleteFile) {
		// notifies listeners to delete the file
		fireTableChanged(new FileListPanelEvent(this, 1, new Object[] { instanceId, new Boolean(updateData),
				new Boolean(deleteFile) }));
	}
}
