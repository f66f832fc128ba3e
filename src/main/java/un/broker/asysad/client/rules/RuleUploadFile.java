/*
 * This asynchronous rule uploads a local file in chunks through the upload command. It takes the
 * File and the list model from the collected events. Each call carries the part count, index, size
 * and bytes, plus the temp file handle returned by the previous call, so every part goes to the
 * same server temp file. Progress is reported to the model, and on success the returned instance
 * id is stored against the file.
 */
package un.broker.asysad.client.rules;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.client.SadFileListPanelModel;

public class RuleUploadFile extends AsynchronousRule {
	
    private transient int commandFileUpload = 0;
	
	public RuleUploadFile(Document doc, int commandFileUpload) {
		this.commandFileUpload = commandFileUpload;
	    supportMultiThread(true);
	    addWaitEvent(doc, KernelEventConstants.DOCUMENT_VERIFY);
	}

	@Override
	protected void perform(KernelEvent e) {        

		boolean error = false;
		KernelEvent[] kes = e.getAllEvents();
		File file = null;
		SadFileListPanelModel fileUploadTableModel = null;
		for (int i = kes.length -1; i >= 0 ; i--) {
			if (kes[i].getSource() instanceof File)
				file = (File) kes[i].getSource();
			else if (kes[i].getSource() instanceof SadFileListPanelModel)
				fileUploadTableModel = (SadFileListPanelModel) kes[i].getSource();
		}
				
		try {
			FileInputStream fis = new FileInputStream(file);
			int bufLen = 65536;
			// Same buffer rule as the download: the file length plus one, capped at 65536.
			if (file.length() < bufLen-1)
				bufLen = (int)file.length()+1;
			byte[] part_data = new byte[bufLen];
			// For a length of 200000 this gives 200000 / 65536 + 1 = 4 parts, and for a length of
			// 1000 it gives 1000 / 1001 + 1 = 1 part.
			long part_nber = file.length() / part_data.length + 1;
			int part_size = 0;
			long part_index = 0L;
			int oldProgress = 0;
			// The handle is null for the first part; later parts send back the one the middle tier
			// returned.
			File fileTemp = null;
			// A value of -1 means no instance id has arrived, so nothing is stored in the model.
			long instanceId = -1;
			while ((part_size = fis.read(part_data)) != -1 && !error ) {
				DataSet source = new DataSet();
				source.add("part_nber", Long.valueOf(part_nber));
				source.add("part_index", Long.valueOf(part_index));
				source.add("part_size", Integer.valueOf(part_size));
				// The same array is reused for every part; part_size tells how many of its bytes
				// are valid.
				source.add("part_data", part_data);
				source.add("file_temp", fileTemp);
				TransactionEvent te = e.getData().getDocument().applyMiddleEvent(commandFileUpload, source);
				if (te.getException()==null && te.getResult() != null) {
					DataSet dest = te.getResult();
					fileTemp = (File) dest.de("file_temp").getContent();
					part_index++;
					int progress = (int)(100.0*part_index / part_nber);
					if (progress > oldProgress) {
						oldProgress = progress;
						fileUploadTableModel.setProgress(file, progress);
					}
					// Any response may carry an instance id, and the last one received is kept.
					if (dest.de("instanceId") != null)
						instanceId = dest.de("instanceId").getLong(-1);
				} else
					error = true;
			}
			fis.close();
			if (instanceId >= 0 && !error)
				fileUploadTableModel.setInstanceId(file, instanceId);
		} catch (IOException e1) {
			error = true;
			System.out.println(e1);
		}
	}
}
