/*
 * When a declarant code is entered on a new exit note, this rule asks the server (event 2028) for
 * matching declarations and shows them in a modal table for the user to pick from. The OK button
 * copies the office, year and number of each picked row into numbered items of a fresh request,
 * closes the dialog and sends that request as event 2029. Each item of the reply is then copied
 * into the document item at the same position. Every failure path blanks the declarant and shed
 * codes and raises a verify error on both fields.
 */
package un.broker.exitnote.client.rules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KPanel;

import un.broker.exitnote.C_ExitNote;
import un.broker.exitnote.DS_Itm;
import un.broker.exitnote.D_ExitNote;

public class R_SelectDeclarations extends Rule implements C_ExitNote {

	/**
	 * Returns without effect when there is no document, the operation is not "New", the declarant
	 * code is blank, or item 1 already holds a declaration number, so the lookup only runs while
	 * the first item is still empty.
	 */
	public void apply(KernelEvent e) {

		DataField field = (DataField) e.getDataField();
		D_ExitNote doc = (D_ExitNote) field.getDocument();

		if (doc == null)
			return;

		if (!doc.getOperationClassName().equals("New"))
			return;

		if (doc.ds("DEC").de("COD").getString("").trim().equals(""))
			return;

		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		DS_Itm itm1 = (DS_Itm) itm_sds.at(1);

		if (!itm1.ds("SAD").ds("DEC").de("NBR")
				.getString("").trim().equals(""))
			return;

		// The request carries only the declarant, office and shed codes; the shed code travels in
		// TPT.LOC, not SHD.COD.
		DataSet source = new DataSet();
		source.seg("DEC").add("COD");
		source.ds("DEC").de("COD").copyFrom(doc.ds("DEC").de("COD"));

		source.seg("IDE").seg("CUO").add("COD");
		source.ds("IDE").ds("CUO").de("COD").copyFrom(
				doc.ds("IDE").ds("CUO").de("COD"));

		source.seg("TPT").add("LOC");
		source.ds("TPT").de("LOC")
				.copyFrom(doc.ds("SHD").de("COD"));

		// Ask the server for the declarations matching the declarant, office and shed
		TransactionEvent te = null;
		te = doc.applyMiddleEvent(2028, source);

		// A thrown exception or a missing result both count as a server failure.
		if (te.getException() != null || te.getResult() == null) {

			doc.ds("DEC").de("COD").setString("");
			doc.ds("SHD").de("COD").tryToSetContent(null);

			setError(getList(new MessageDestination[] { doc.ds("DEC").de("COD"),
					doc.ds("SHD").de("COD") }), lng("Server exception problem. Please recapture a declarant code and transit shed code (optional)"),
					KernelEventConstants.DATA_VERIFY);
		} else {

			// A result without a "table" element means no declarations matched.
			if (te.getResult().de("table") == null) {
				doc.ds("DEC").de("COD").setString("");
				doc.ds("SHD").de("COD").tryToSetContent(null);

				setError(getList(new MessageDestination[] { doc.ds("DEC").de("COD"),
						doc.ds("SHD").de("COD") }), lng("No declarations available. Please recapture a declarant code and transit shed code (optional)"),
						KernelEventConstants.DATA_VERIFY);
			} else {
				DataSet result = te.getResult();
				// Each row holds five values in the order of createColumnNames; the OK button
				// reads columns 0 (office), 3 (year) and 4 (number).
				Object[][] rows = ((Object[][]) result.de("table")
						.getContent());

				// The constructor shows the dialog modally, so this call does not return until the
				// dialog is disposed.
				new SelectionDialog(rows, doc, e);
			}
		}

	}

	/**
	 * Inner class, so it can call the enclosing rule's setError and getList to report errors on
	 * the document fields.
	 */
	class SelectionDialog extends JDialog {

		private transient JTable table = null;

		private transient DefaultTableModel model = null;

		private transient KButton buttonView = null;

		private transient KernelEvent e = null;
		private transient D_ExitNote doc = null;

		SelectionDialog(Object[][] data, D_ExitNote doc, KernelEvent e) {

			super(DesktopMain.sharedInstance());

			this.e = e;
			this.doc = doc;

			setModal(true);
			setTitle(lng("Please select declarations to be used to generate exit note"));
			// Closing the window does nothing, which leaves the OK button, which disposes the
			// dialog, as the way to finish the selection.
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

			JPanel contentPanel = createContentPanel();

			getContentPane().add(contentPanel, BorderLayout.CENTER);

			contentPanel.add(createDeclarationsPanel(data), BorderLayout.CENTER);
			contentPanel.add(createButtonPanel(), BorderLayout.SOUTH);

			// Packing first gives the real size before centring; for example, a 600x300 dialog on
			// a 1920x1080 screen is placed at (660, 390).
			pack();
			Dimension dimension = this.getSize();
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension screenSize = toolkit.getScreenSize();
			this.setLocation((screenSize.width - dimension.width) / 2,
					(screenSize.height - dimension.height) / 2);
			setVisible(true);
		}

		/**
		 * The order must match the server rows and the column indices read by the OK button.
		 */
		private Object[] createColumnNames() {

			Object[] columnNames = new Object[5];
			columnNames[0] = lng("Customs office code");
			columnNames[1] = lng("Declarant code");
			columnNames[2] = lng("Transit shed code");
			columnNames[3] = lng("Dec. ref. year");
			columnNames[4] = lng("Dec. ref. number");
			return columnNames;
		}

		private JPanel createContentPanel() {

			KPanel contentPane = new KPanel();
			contentPane.setLayout(null);
			contentPane.setBackgroundImage(IconResourcer
					.getIcon("img/BG_Finder.gif"), 3);
			contentPane.setOpaque(false);
			contentPane.setBackground(Color.red);
			contentPane.setBackgroundFilter(new Color(204, 204, 204, 255),
					false);
			contentPane.setBackgroundGradientFilter(0, 0, new Color(255, 255,
					255, 0), 0, 60, new Color(175, 171, 205, 255),
					1);
			// BorderLayout is set last, so the table goes in CENTER and the buttons go in SOUTH.
			contentPane.setLayout(new BorderLayout());

			return contentPane;
		}

		private JScrollPane createDeclarationsPanel(Object[][] data) {

			model = new DefaultTableModel((Object[][]) data,
					createColumnNames());
			// Cells are read-only because the table is only used to choose rows.
			table = new JTable(model) {
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};

			table.setOpaque(false);
			// Several non-adjacent rows may be chosen, and each one becomes a separate item in the
			// request.
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// Ask to be notified of selection changes.
			ListSelectionModel selectionModel = table.getSelectionModel();
			selectionModel.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					//Ignore extra messages.
			        if (e.getValueIsAdjusting()) return;

			        ListSelectionModel lsm =
			            (ListSelectionModel)e.getSource();
			        if (lsm.isSelectionEmpty()) {
			        }
				}
			});

			JScrollPane scrollPane = new JScrollPane(table);
			scrollPane.setOpaque(false);
			scrollPane.getViewport().setOpaque(false);
			// The preferred size is what pack() uses to size the dialog.
			scrollPane.setPreferredSize(new Dimension(500, 200));
			return scrollPane;
		}

		private JPanel createButtonPanel() {

			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());
			buttonPanel.setOpaque(false);

			buttonPanel.add(buttonView = new KButton("OK") {
				public void actionPerformed() {
					
					KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
					
					// Numbered items are addressed from 1, as with at(1) in apply and the 1-based
					// loop in generateExitNote.
					int counter=1;
					int nbrSelected = 0;

					DataSet source = new DataSet();

					DataSet dec = source.seg("DEC");
					dec.add("COD");
					dec.de("COD").tryToSetContent(
							doc.ds("DEC").de("COD").getContent());

					source.seg("IDE").seg("CUO").add("COD").tryToSetContent(
							doc.ds("IDE").ds("CUO").de("COD").getContent());

					// Registers ITM as a numbered subset with a DS_Itm prototype; its positions
					// are then filled in selection order.
					source.numberedItm("ITM", new DS_Itm());
					KNumberedSubDataSet source_itm_sds = (KNumberedSubDataSet) source.ds("ITM");
										
					// Rows are scanned top to bottom, and the selected ones fill consecutive
					// items; for example, if rows 0 and 2 are selected they become items 1 and 2,
					// and nbrSelected ends at 2.
					for (int i = 0; i < table.getRowCount(); i++) {

						ListSelectionModel lsm =
				            table.getSelectionModel();

						if(lsm.isSelectedIndex(i)){
							
							DS_Itm source_itm = (DS_Itm) source_itm_sds.at(counter);
							counter++;
							nbrSelected++;
														
							source_itm.ds("SAD").ds("CUO").de("COD").tryToSetContent(table.getValueAt(i, 0));
							System.out.println("Office code "+table.getValueAt(i, 0));

							source_itm.ds("SAD").ds("DEC").de("YEA").tryToSetContent(table.getValueAt(i, 3));
							System.out.println("Year "+table.getValueAt(i, 3));
							source_itm.ds("SAD").ds("DEC").de("NBR").tryToSetContent(table.getValueAt(i, 4));
							System.out.println("Dec ref "+table.getValueAt(i, 4));
						}
					}
					
					
					// The key fields are locked so they stay as they were sent; generateExitNote
					// unlocks them again on failure.
					if(nbrSelected>0){
						doc.ds("DEC").de("COD").setEnabled(false);
						doc.ds("SHD").de("COD").setEnabled(false);
						doc.ds("IDE").ds("CUO").de("COD").setEnabled(false);
					}
					else{
						// With nothing selected, the entered codes are cleared and an error is
						// shown, and no exit note is generated.
						doc.ds("DEC").de("COD").setString("");
						doc.ds("SHD").de("COD").tryToSetContent(null);
						
						setError(getList(new MessageDestination[] { doc.ds("DEC").de("COD"),
								doc.ds("SHD").de("COD") }), lng("No declarations selected. Please recapture a declarant code and transit shed code (optional)"),
								KernelEventConstants.DATA_VERIFY);
					}
					
					// The dialog closes before the server call, so the modal wait in apply ends
					// first and any error is reported on the document.
					dispose();
					
					if(nbrSelected>0)
						generateExitNote(source);
				}

			});

			return buttonPanel;
		}
		
		private void generateExitNote(DataSet source){
			
			TransactionEvent te = null;
			te = doc.applyMiddleEvent(2029, source);

			// On failure the codes are cleared and the fields are unlocked again so the user can
			// recapture them.
			if (te.getException() != null || te.getResult() == null) {

				doc.ds("DEC").de("COD").setString("");
				doc.ds("SHD").de("COD").tryToSetContent(null);
				doc.ds("DEC").de("COD").setEnabled(true);
				doc.ds("SHD").de("COD").setEnabled(true);
				
				setError(getList(new MessageDestination[] { doc.ds("DEC").de("COD"),
						doc.ds("SHD").de("COD") }), lng("Server exception problem. Please recapture a declarant code and transit shed code (optional)"),
						KernelEventConstants.DATA_VERIFY);
			} else {

				// A non-blank Err_flg holds the server's error text, which is shown with the
				// recapture hint appended.
				if (!te.getResult().ds("RES").de("Err_flg").getString("").trim().equals("")) {
					
					doc.ds("DEC").de("COD").setString("");
					doc.ds("SHD").de("COD").tryToSetContent(null);
					doc.ds("DEC").de("COD").setEnabled(true);
					doc.ds("SHD").de("COD").setEnabled(true);

					setError(getList(new MessageDestination[] { doc.ds("DEC").de("COD"),
							doc.ds("SHD").de("COD") }), 
							lng(te.getResult().ds("RES").de("Err_flg").getString("").trim()+lng(". Please recapture a declarant code and transit shed code (optional)")),
							KernelEventConstants.DATA_VERIFY);
					
				} else {
					
					DataSet result = te.getResult().ds("RES");
					KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
					KNumberedSubDataSet res_itm_sds = (KNumberedSubDataSet) result.ds("ITM");
										
					// Reply item i overwrites document item i for i from 1 to the reply count;
					// document items past that count are left as they were.
					for(int i = 1; i<=res_itm_sds.countDocuments(); i++){
						
						DS_Itm itm = (DS_Itm) itm_sds.at(i); 
						DS_Itm res_itm = (DS_Itm) res_itm_sds.at(i);
						
						itm.ds("SAD").ds("DEC").de("YEA").copyFrom(res_itm.ds("SAD").ds("DEC").de("YEA"));
						itm.ds("SAD").ds("CUO").de("COD").copyFrom(res_itm.ds("SAD").ds("CUO").de("COD"));
						itm.ds("SAD").ds("DEC").de("NBR").copyFrom(res_itm.ds("SAD").ds("DEC").de("NBR"));
						itm.ds("SAD").ds("ASS").de("SER").copyFrom(res_itm.ds("SAD").ds("ASS").de("SER"));
						itm.ds("SAD").ds("ASS").de("NBR").copyFrom(res_itm.ds("SAD").ds("ASS").de("NBR"));
						itm.ds("SAD").ds("ASS").de("YEA").copyFrom(res_itm.ds("SAD").ds("ASS").de("YEA"));
						itm.ds("SAD").ds("ASS").de("DAT").copyFrom(res_itm.ds("SAD").ds("ASS").de("DAT"));

						itm.ds("SAD").de("ITM").copyFrom(res_itm.ds("SAD").de("ITM"));

						itm.ds("SAD").ds("PCK").de("MK1").copyFrom(res_itm.ds("SAD").ds("PCK").de("MK1"));          
                        itm.ds("SAD").ds("PCK").de("MK2").copyFrom(res_itm.ds("SAD").ds("PCK").de("MK2"));     
						itm.ds("SAD").ds("PCK").de("NBR").copyFrom(res_itm.ds("SAD").ds("PCK").de("NBR"));
						itm.ds("SAD").ds("PCK").ds("TYP").de("COD").copyFrom(res_itm.ds("SAD").ds("PCK").ds("TYP").de("COD"));
						itm.ds("SAD").ds("PCK").ds("TYP").de("NAM").copyFrom(res_itm.ds("SAD").ds("PCK").ds("TYP").de("NAM"));

						itm.ds("SAD").ds("WGT").de("GRS").copyFrom(res_itm.ds("SAD").ds("WGT").de("GRS"));
						
						itm.ds("MAN").de("REF").copyFrom(res_itm.ds("MAN").de("REF"));
						// BOL.REF is copied here and then either copied again or blanked below, so
						// the bill of lading reference is kept only when the manifest reference is
						// non-empty.
						itm.ds("BOL").de("REF").copyFrom(res_itm.ds("BOL").de("REF"));

						if((res_itm.ds("MAN").de("REF") != null) && !("".equals(res_itm.ds("MAN").de("REF").getString("")))){
							itm.ds("BOL").de("REF").copyFrom(res_itm.ds("BOL").de("REF"));
						}
						else{
							itm.ds("BOL").de("REF").tryToSetContent("");
						}
     
					}
				}
			}

		}
	}
	
	/**
	 * Looks up the localized text for property in the "un.asybrk" message set.
	 */
	private static String lng(String property){
		return IntlObj.createMessage("un.asybrk", property);
	}

}
