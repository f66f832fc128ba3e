/*
 * This asynchronous rule downloads a stored file in chunks. From the collected events it takes the
 * instance id, the destination File, the list model and an execute flag. The retrieve command
 * returns a temp file handle and length, and the download command is then called repeatedly with
 * an offset, writing each part to the destination while updating progress in the model. In history
 * view it may fire the execute event and then closes the document; otherwise it fires the execute
 * event through the event data when the flag is set.
 */
package un.broker.asysad.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.client.SadFileListPanelModel;

public class RuleDownloadFile extends AsynchronousRule {

	/**
	 * In history view the event source is itself the document, and the document is closed after
	 * the download.
	 */
	private transient boolean historyView = false;
    private transient int commandFileRetrieve = 0;
    private transient int commandFileDownload = 0;
    private transient int commandFileExecute = 0;

	public RuleDownloadFile(Document doc, int commandFileRetrieve, int commandFileDownload, int commandFileExecute) {
		this(doc, false, commandFileRetrieve, commandFileDownload, commandFileExecute);
	}
	public RuleDownloadFile(Document doc, boolean historyView, int commandFileRetrieve, int commandFileDownload, int commandFileExecute) {
		this.historyView = historyView;
		this.commandFileRetrieve = commandFileRetrieve;
		this.commandFileDownload = commandFileDownload;
		this.commandFileExecute = commandFileExecute;
	    supportMultiThread(true);
	    addWaitEvent(doc, KernelEventConstants.DOCUMENT_VERIFY);
	}
	
	private Document getDocument(KernelEvent e) {
		if (historyView)
			return (Document)e.getSource();
		return e.getData().getDocument();
	}

	@Override
	protected void perform(KernelEvent e) {        

		// Outside history view, nothing happens unless the document has a started operation.
		if (!historyView && getDocument(e).getStartedOperation() == null)
			return;

		boolean error = false;
		KernelEvent[] kes = e.getAllEvents();
		Long instanceId = null;
		File destFile = null;
		SadFileListPanelModel fileUploadTableModel = null;
		Boolean executeFile = false;
		// The loop runs backward, so for each type the value from the earliest event is kept.
		for (int i = kes.length -1; i >= 0 ; i--) {
			if (kes[i].getSource() instanceof Long)
				instanceId = (Long) kes[i].getSource();
			else if (kes[i].getSource() instanceof File)
				destFile = (File) kes[i].getSource();
			else if (kes[i].getSource() instanceof SadFileListPanelModel)
				fileUploadTableModel = (SadFileListPanelModel) kes[i].getSource();
			else if (kes[i].getSource() instanceof Boolean)
				executeFile = (Boolean) kes[i].getSource();
		}
				
		DataSet source = new DataSet();
		source.add("instanceId", instanceId);
		e.getDataField();
		TransactionEvent te = getDocument(e).applyMiddleEvent(commandFileRetrieve, source);
		if (te.getException()==null && te.getResult() != null) {
			DataSet dest = te.getResult();
			DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
			// A download happens only for item type 1; other types skip it and still reach the
			// execute and close steps below.
			if (item.getType()==1) {
				DataSet data = item.getDataSet();
				File tempFile = (File) data.de("temp_file").getContent();
				long file_length = Long.valueOf(data.de("file_Length").getLong(0L));
				System.out.println("TempFile = " + tempFile.getPath());
				try {
					// The download waits, polling every 20 ms, until the list model has finished
					// updating its content.
					while (fileUploadTableModel.isUpdatingContent()) {
						System.out.println("waiting for component update . . .  .");
						Thread.sleep(20);
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				error = downloadFile(e, fileUploadTableModel, tempFile, destFile, file_length);
			}
		} else
			error = true;
		if (historyView) {
			if (executeFile)
				getDocument(e).fire(new KernelEvent(destFile, commandFileExecute));
			getDocument(e).fire(new DoCloseEvent(getDocument(e)));
		} else if (executeFile)
			e.getData().fire(new KernelEvent(destFile, commandFileExecute));
	}

	private boolean downloadFile(KernelEvent e,
			SadFileListPanelModel fileUploadTableModel, File file,
			File destFile, long file_length) {
		// The buffer is the file length plus one, capped at 65536: a length of 1000 gives 1001,
		// and a length of 100000 gives 65536.
		int buf_length = 65536;
		if (file_length < buf_length-1)
			buf_length = (int)file_length+1;
		long skip_length = 0;
		int oldProgress = -1;
		boolean error = false;
		try {
			FileOutputStream fos = new FileOutputStream(destFile);
			// The loop ends when the written byte count reaches the reported length or a middle
			// tier call fails.
			while (skip_length < file_length && !error) {
				// The percentage comes from the bytes written so far: 32768 of 131072 gives 25,
				// and the model is told only when the value rises.
				int progress = (int)(100.0*skip_length / file_length);
				if (progress > oldProgress) {
					oldProgress = progress;
					fileUploadTableModel.setProgress(destFile, progress);
				}
				DataSet source = new DataSet();
				source.add("file_temp", file);
				source.add("buf_length", Integer.valueOf(buf_length));
				source.add("skip_length", Long.valueOf(skip_length));
				TransactionEvent te = getDocument(e).applyMiddleEvent(commandFileDownload, source);
				if (te.getException()==null && te.getResult() != null) {
					DataSet dest = te.getResult();
					byte[] part_data = (byte[]) (byte[])dest.de("part_data").getContent();
					// A part may be shorter than the buffer, so the offset advances by the size
					// actually returned.
					int part_size = dest.de("part_size").getInt(0);
					fos.write(part_data, 0, part_size);
					skip_length += part_size;
				} else
					error = true;
			}
			fos.flush();
			fos.close();
			// 100 percent is reported only when every part was written.
			if (!error)
				fileUploadTableModel.setProgress(destFile, 100);
		} catch (IOException e1) {
			error = true;
			System.out.println(e1);
		}
		// Returns true when a call or a write failed.
		return error;
	}
}
