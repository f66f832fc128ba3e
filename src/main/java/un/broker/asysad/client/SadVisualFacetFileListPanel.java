/*
 * Binds a SadFileListPanel to a Data value whose content is the model's serialized bytes.
 * updateComponent loads those bytes into the panel and updateData writes the panel back. A flag
 * stops updateComponent from reloading while a write is in progress. A property change listener on
 * the panel turns model requests into kernel events: uploads, downloads and deletes are fired on
 * the data using the ids in eventIds, and an execute request either runs the file or first
 * downloads it. Rules for those events are added at construction.
 */
package un.broker.asysad.client;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import so.kernel.client.DesktopMain;
import so.kernel.client.VisualBinderManager;
import so.kernel.client.VisualDocument;
import so.kernel.core.AbstractOperation;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.client.facets.AbstractVisualFacet;

import un.asygate.mmutils.D_Multimedia;
import un.asygate.mmutils.client.FileListPanelEvent;
import un.broker.asysad.client.rules.RuleDeleteFile;
import un.broker.asysad.client.rules.RuleDownloadFile;
import un.broker.asysad.client.rules.RuleExecuteFile;
import un.broker.asysad.client.rules.RuleUploadFile;

public class SadVisualFacetFileListPanel extends AbstractVisualFacet {
	
	private transient PropertyChangeListener pcl = null;
	private transient boolean updateComponentRequired = false;
	/**
	 * Ten kernel event ids: 0 is upload, with 1 file and 2 model attached; 3 is download, with 4
	 * instance id, 5 file, 6 model and 9 execute flag; 7 is delete, with 8 instance id.
	 */
	private transient int eventIds[] = null;
	
	private transient int commandFileExecute = 0;
	
	/**
	 * Whether downloads wait until they are asked for explicitly. The history-view flag applies
	 * when the document has no started operation.
	 */
	private transient boolean lazyDownload = false;
	private transient boolean lazyDownloadInHistoryView = false;
	private transient boolean historyView = false;

	public SadVisualFacetFileListPanel(Data data, Component component, boolean lazyDownload, boolean lazyDownloadInHistoryView, 
			int commandFileUpload, int commandFileRetrieve, int commandFileDownload, int commandFileDelete, int commandFileExecute, int eventIds[]) {
		super(data, component);
		this.commandFileExecute = commandFileExecute;
		this.eventIds = eventIds;
		// A wrong length is only logged; construction continues, but eventIds is indexed up to 9
		// later.
		if (eventIds == null || eventIds.length != 10)
			System.out.println("Fatal Error: The length of VisualFacetFileListPanel eventsId array must be equal to 10");
		
		setLazyDownload(lazyDownload);
		setLazyDownloadInHistoryView(lazyDownloadInHistoryView);
		setUpdateComponentRequired(true);
		
		Document doc = getData().getDocument();
		// No started operation means a history view. The panel is editable only outside it, and
		// only when the operation is not named View.
		historyView = doc.getStartedOperation() == null;
		boolean editable = !historyView && !"View".equals(doc.getStartedOperation().getName());
		SadFileListPanel fileListPanel = (SadFileListPanel) getComponent();
		fileListPanel.setEditable(editable);		
		
		pcl = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only events whose new value is a parameter array are handled. The property name
				// picks the action, and the parameter positions match the arrays the model packs
				// into its FileListPanelEvents.
				if (evt.getNewValue() instanceof Object[]) { // array collection of parameters
					Object[] params = (Object[]) evt.getNewValue();
					String paramsText = "";
					for (int i = 0; i < params.length; i++) {
						paramsText += " " + params[i];
					}
					System.out.println("PropertyChange = " + evt.getPropertyName() + paramsText);
					// Index 3 is an upload request: the file and the model go to the server upload
					// event.
					if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[3]))
						serverUploadFile((File) params[0], (SadFileListPanelModel) params[1]);
					else if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[4])) {
						// Index 4 writes the rows back to the data with updateComponent switched
						// off, so the panel is not reloaded from the bytes it just produced.
						setUpdateComponentRequired(false);
						updateData();
						setUpdateComponentRequired(true);
					} else if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[5])) {
						// Index 5 downloads at once unless lazy download is on; in that case only
						// requests whose always flag is true proceed.
						if (!isLazyDownload() || ((Boolean) params[3]).booleanValue()) {
							System.out.println("server downloading file");
							serverDownloadFile((Long) params[0], (File) params[1], (SadFileListPanelModel) params[2], false);
						}
					}
					else if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[1])) {
						// Index 1 may refresh the data and, separately, request a server delete of
						// the instance id.
						Boolean updateData = (Boolean) params[1];
						Boolean deleteFile = (Boolean) params[2];
						if (updateData.booleanValue()) {
							setUpdateComponentRequired(false);
							updateData();
							setUpdateComponentRequired(true);
						}
						if (deleteFile.booleanValue())
							serverDeleteFile((Long) params[0]);
					}
					else if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[2])) {
						// Index 2, sent after a rename, only writes the rows back.
						setUpdateComponentRequired(false);
						updateData();
						setUpdateComponentRequired(true);
					}
					else if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[6])) {
						executeFile((Long) params[0], (File) params[1], (SadFileListPanelModel) params[2]);
					}
				}
			}
		};
		component.addPropertyChangeListener(pcl);
		addRules(commandFileUpload, commandFileRetrieve, commandFileDownload, commandFileDelete, commandFileExecute);
		// In a history view the panel is filled from the data right away.
		if (historyView)
			updateComponent(null);
	}

	/**
	 * Also deletes the panel's local copies before the facet is removed.
	 */
	public void uninstallFacet() {
		if (pcl != null && getComponent() != null) {
			getComponent().removePropertyChangeListener(pcl);
			pcl = null;
		}
		SadFileListPanel fileListPanel = (SadFileListPanel) getComponent();
		fileListPanel.clearFiles();
		super.uninstallFacet();
	}
	
	public void setLazyDownload(boolean lazyDownload) {
		this.lazyDownload = lazyDownload;
	}
	
	public void setLazyDownloadInHistoryView(boolean lazyDownloadInHistoryView) {
		this.lazyDownloadInHistoryView = lazyDownloadInHistoryView;
	}
	
	private boolean isLazyDownload() {
		if (historyView)
			return lazyDownloadInHistoryView;
		else
			return lazyDownload;
	}
	
	private synchronized void setUpdateComponentRequired(boolean updateComponentRequired) {
		this.updateComponentRequired = updateComponentRequired;
	}
	private boolean isUpdateComponentRequired() {
		return updateComponentRequired;
	}

	/**
	 * Skipped while the flag is off. Null content is passed on as a null stream. Read failures are
	 * logged and leave the panel as readContent left it.
	 */
	protected synchronized void updateComponent(Object v) {
		if (!isUpdateComponentRequired())
			return;
		SadFileListPanel fileListPanel = (SadFileListPanel) getComponent();
		byte[] bytes = (byte[]) getData().getContent();
		try {
			if (bytes == null)
				fileListPanel.readContent(null);
			else {
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				fileListPanel.readContent(ois);
				ois.close();
				bais.close();
			}
		} catch (IOException e) {
			System.out.println("IOException = " + e);
		} catch (ClassNotFoundException e) {
			System.out.println("IOException = " + e);
		}
	}

	/**
	 * Serializes the panel through writeContent; if that throws, the data content is set to null.
	 */
	protected synchronized void updateData() {
		SadFileListPanel fileListPanel = (SadFileListPanel) getComponent();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			fileListPanel.writeContent(oos);
			oos.flush();
			byte[] bytes = baos.toByteArray();
			oos.close();
			baos.close();
			getData().tryToSetContent(bytes);
		} catch (IOException e) {
			getData().tryToSetContent(null);
		}
	}

	public String typeVerification(Object value) {
		return null;
	}
	
	/**
	 * The upload, download and delete rules are bound to eventIds 0, 3 and 7 on this data, and the
	 * execute rule to commandFileExecute. The download rule also receives the retrieve, download
	 * and execute commands.
	 */
	private void addRules(int commandFileUpload, int commandFileRetrieve, int commandFileDownload, int commandFileDelete, int commandFileExecute) {
		Document doc = getData().getDocument();
		getData().addRule(new RuleUploadFile(doc, commandFileUpload), new KernelEvent(getData(), eventIds[0]));
		getData().addRule(new RuleDownloadFile(doc, commandFileRetrieve, commandFileDownload, commandFileExecute), new KernelEvent(getData(), eventIds[3]));
		getData().addRule(new RuleDeleteFile(doc, commandFileDelete), new KernelEvent(getData(), eventIds[7]));
		getData().addRule(new RuleExecuteFile(), commandFileExecute);
	}
	
	private void serverUploadFile(File file, SadFileListPanelModel fileListPanelModel) {
		KernelEvent e = new KernelEvent(getData(), eventIds[0]);
		e.attach(new KernelEvent(file, eventIds[1]));
		e.attach(new KernelEvent(fileListPanelModel, eventIds[2]));
		getData().fire(e);
	}
	
	/**
	 * Does nothing when the local copy already exists. With a started operation, the download
	 * event goes to this data. Without one, a New transaction is opened through a shortcut for the
	 * multimedia document class, event 1027 with the same attachments is fired on that document,
	 * and the file is then marked with progress 100.
	 */
	private void serverDownloadFile(Long instanceId, File file, SadFileListPanelModel fileListPanelModel, boolean executeFile) {
		if (file.exists())
			return;
		
		if (getData().getDocument().getStartedOperation() == null) {
			String docClass = "un.asygate.mmutils.D_Multimedia";
			
			int shortcutId = 0;
			// When several shortcuts exist, the last one enumerated is used; with none the id
			// stays 0 and nothing is downloaded.
			Enumeration enume = ClientBinderInfo.getAllShortcutIdsForClass(docClass);
			while (enume.hasMoreElements()) {
				shortcutId = ((Integer) enume.nextElement()).intValue();
			}
			
			if (shortcutId == 0)
				return;
			
			BinderShortcut bs = DesktopMain.getBinderShortcut(shortcutId);
			String opName = "New";
			AbstractOperation op = (AbstractOperation) bs.getOperations().get(opName);
			VisualDocument vd = (VisualDocument) VisualBinderManager.startUserTransactionVisualBinder(bs, op);
			D_Multimedia multimedia = (D_Multimedia) (Object) vd.getDocument();
	        KernelEvent e = new KernelEvent(multimedia, 1027);
	        e.attach(new KernelEvent(instanceId, eventIds[4]));
	        e.attach(new KernelEvent(file, eventIds[5]));
	        e.attach(new KernelEvent(fileListPanelModel, eventIds[6]));
	        e.attach(new KernelEvent(new Boolean(executeFile), eventIds[9]));
	        multimedia.fire(e);
	        if (multimedia != null)
	        	fileListPanelModel.setProgress(file, 100);
		} else {
			KernelEvent e = new KernelEvent(getData(), eventIds[3]);
			e.attach(new KernelEvent(instanceId, eventIds[4]));
			e.attach(new KernelEvent(file, eventIds[5]));
			e.attach(new KernelEvent(fileListPanelModel, eventIds[6]));
			e.attach(new KernelEvent(new Boolean(executeFile), eventIds[9]));
			getData().fire(e);
		}
	}

	private void serverDeleteFile(Long instanceId) {
		// A delete is sent only when isKnownIED() is false for the started operation.
		if (!getData().getDocument().getStartedOperation().isKnownIED()) {
			KernelEvent e = new KernelEvent(getData(), eventIds[7]);
			e.attach(new KernelEvent(instanceId, eventIds[8]));
			getData().fire(e);
		}
	}
	
	/**
	 * A file that is not ready, meaning not registered or below 100 progress, is downloaded with
	 * the execute flag set. A ready one is executed at once by firing commandFileExecute with the
	 * file.
	 */
	private void executeFile(Long instanceId, File file, SadFileListPanelModel fileListPanelModel) {
		if (!fileListPanelModel.isReady(file))
			serverDownloadFile(instanceId, file, fileListPanelModel, true);
		else 
			getData().fire(new KernelEvent(file, commandFileExecute));
	}

}
