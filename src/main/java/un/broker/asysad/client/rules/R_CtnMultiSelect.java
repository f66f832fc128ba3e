/*
 * Assigns containers to the numbered items of the document and writes each pairing back as a line
 * of its CTN sub-dataset. When the rule is applied, openSelectItem groups the items by bill
 * reference into bolMap, loads each bill's containers into bolCtn through a middle event, rebuilds
 * itemCtnMap from the CTN lines already present, and only then builds the dialog, whose tree,
 * lists and panels all read those three maps. The tree shows bills and their containers; a drop, a
 * double-click or the add button copies the tree selection onto the selected item, while the
 * right-click menu creates, edits and deletes containers kept under noBolLabel when the document
 * has no manifest reference. The editor fields sit over the document's TEM/CTN/ITN_LST template
 * fields, which serve as shared scratch state between the panels and the create and update
 * actions. Save replaces all CTN lines from itemCtnMap; Cancel just closes the dialog.
 */
package un.broker.asysad.client.rules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KLookupModel;
import so.kernel.client.KVisualPage;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetDecimalNumberFormated;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KLabel;
import so.swing.KPanel;
import so.swing.KTextField;

import un.adtcommons.client.swing.models.ComboBoxTableViewModelFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.MyTabbedPaneUI;
import un.adtcommons.client.visual.WarningDialog;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.kernel.client.FormatDictionary;
import un.kernel.core.HistorizedModelDelegator;
import un.kernel.core.KDocument;
import un.kernel.util.AWUtil;

public class R_CtnMultiSelect extends Rule {

	/**
	 * Shared by every instance of the rule; openSelectItem disposes whatever dialog is still held
	 * here before creating a new one, so at most one is kept.
	 */
	private static ItemEditorDialog dialog;
	// doc asyad
	private D_asysad set = null;
	private static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);
	private Color labelColor = new Color(0, 91, 57);
	private String itemLabel = lng("Item ");
	private String itemAllLabel = lng("All items ");
	/**
	 * Shown as the only row of the item list when the chosen tree node has no items, including the
	 * root, and before any bill is chosen.
	 */
	private String emptyItemList = lng("Empty, please select bol");
	/**
	 * Shown as the only row of the selected-container list when no item is selected or the item
	 * has no containers; it is never a key of itemCtnMap, so selecting it changes nothing.
	 */
	private String emptyCtnList = lng("Empty");
	/**
	 * Doubles as the bill key for items without a bill reference and as the key of the container
	 * map that createContainer, updateContainer and deleteContainer edit.
	 */
	private String noBolLabel = lng("list of containers");
	/**
	 * Text of the placeholder leaf shown under a bill that has no containers; buttAddExec and a
	 * double-click on that leaf itself refuse to add it.
	 */
	private String noCtnLabel = lng("Please add at least one container");
	/**
	 * True while the placeholder leaf ctnNodeNoManifest is in the tree; createContainer removes
	 * the placeholder and clears the flag, deleteContainer sets it again when the last child goes.
	 */
	boolean containLabel = false;
	/**
	 * Tree node that create, update and delete edit; getJTree sets it to the noBolLabel bill or to
	 * a bill that had no container map, the last such bill in bolMap order winning.
	 */
	private DefaultMutableTreeNode bolNodeNoManifest;
	private DefaultMutableTreeNode ctnNodeNoManifest;
	/**
	 * Used only to place the warning and editor dialogs relative to its visual document.
	 */
	private KVisualPage vp;
	// les items de chaque bill of lading
	private HashMap<String, Collection<Integer>> bolMap = null;
	// les ctn d'un bol
	// sans bol, la cle est "noBolLabel"
	private HashMap<String, HashMap<String, HashMap<String, Object>>> bolCtn = null;
	// les container d'un item
	private HashMap<Integer, HashMap<String, HashMap<String, Object>>> itemCtnMap = null;
	// les buttons
	private transient KButton btnAdd = null;
	/**
	 * Add and remove buttons of initButtonPanel, created afresh each time the dialog is built.
	 */
	private transient KButton btnRemove = null;
	// buttom de formulaire creation / update container
	KButton btnCreateCtn = null;
	/**
	 * Create, update and cancel sit hidden under the container fields; the popup menu shows all
	 * three with only create or only update enabled, and each of them hides all three again when
	 * pressed.
	 */
	KButton btnUpdateCtn = null;
	KButton btnCreateCtnAbord = null;
	/**
	 * Built by getJTree from bolMap and bolCtn; create, update, delete and the add actions read
	 * its current selection.
	 */
	JTree jTree = null;
	/**
	 * Rows are itemAllLabel followed by itemLabel plus a rank for each item of the chosen bill;
	 * getItemNumber parses the rank back out of the row text.
	 */
	JList listItem = null;
	/**
	 * Containers assigned to the selected item, filled from itemCtnMap by updateListItemCtn.
	 */
	JList listSelectedCtn = null;
	// lastBolvisited
	String oldSelectedBol = null;
	/**
	 * Set by the tree selection listener to the chosen bill, or to the parent bill of a chosen
	 * container; oldSelectedBol keeps the previous one so the item list is rebuilt only when the
	 * bill changes.
	 */
	String selectedBol = null;
	String selectedCtn = null;
	// champ poir la creation du conatainer temporaire
	KTextField fld_labCtnIdt = new KTextField(17);
	/**
	 * Components handed to the visual facets or filled directly; fld_labTypPck and fld_labGoodsDsc
	 * are display-only and written by refrechItemDetails.
	 */
	KTextField fld_labNbrPck = new KTextField(17);
	KTextField fld_labTypPck = new KTextField(5);
	KTextField fld_labGoodsDsc = new KTextField(20);
	KTextField fld_labGoodsWgt = new KTextField(20);
	/**
	 * Their models come from setComboBoxModel; generateLine also reads these models to turn a
	 * stored index into the element it saves.
	 */
	KComboBox fld_labCtnType = new KComboBox();
	KComboBox fld_labEmptFull = new KComboBox();
	KTextField fld_labEmpWgt = new KTextField(20);
	// le popup menu d e l'arbre
	JPopupMenu popupMenu = null;

	/**
	 * The document given here is the one the panels bind to and that generateLine writes; the
	 * event's document is only used to gather items in openSelectItem.
	 */
	public R_CtnMultiSelect(D_asysad set, KVisualPage vp) {
		this.set = set;
		this.vp = vp;
	}

	/**
	 * The event must be a PrepareAttachedFinderEvent whose document is a D_asysad, or the casts
	 * throw ClassCastException; the event is consumed after the dialog is opened so it goes no
	 * further.
	 */
	public void apply(KernelEvent e) {
		PrepareAttachedFinderEvent ev = (PrepareAttachedFinderEvent) e;
		openSelectItem((D_asysad) ev.getDocument());
		e.consume();
	}

	/**
	 * Always returns true. Rebuilds bolMap and bolCtn and stops with a warning when no item could
	 * be grouped, or when a manifest reference is set but none of its bills yielded containers;
	 * without a manifest reference an empty bolCtn is allowed, since containers can then be
	 * created in the dialog.
	 */
	private boolean openSelectItem(KDocument doc) {
		doc.ds("IDE").de("MAN").getString("");
		// Cleared so the first tree selection in the new dialog always rebuilds the item list.
		oldSelectedBol = null;
		selectedBol = null;
		selectedCtn = null;
		initializeListBol(doc);
		if (!bolMap.isEmpty()) {
			if (bolCtn.isEmpty()) {
				// No manifest reference: fall through and open the dialog even though no container
				// was loaded.
				if (set.ds("IDE").de("MAN").getString("").equals("")) {

				} else {
					// The warning sits 70 pixels right of and 640 pixels below the visual
					// document's origin, offset by the desktop's position; a desktop at (0,0) and
					// a document at (10,20) give (80,660).
					Rectangle r = DesktopMain.sharedInstance().getBounds();
					int x = r.x + vp.getVisualDocument().getBounds().x + 70;
					int y = r.y + vp.getVisualDocument().getBounds().y + 640;
					new WarningDialog(
							lng(" No container  found, please check your bill of lading reference !!! "),
							x, y, 200, 50);
					return true;
				}
			}
		} else {
			// Reached when not a single non-empty item could be grouped, for example when every
			// item lacks a bill while a manifest reference is set.
			Rectangle r = DesktopMain.sharedInstance().getBounds();
			int x = r.x + vp.getVisualDocument().getBounds().x + 70;
			int y = r.y + vp.getVisualDocument().getBounds().y + 640;
			new WarningDialog(lng(" No container  found, please check your bill of lading reference !!! "), x, y, 200, 50);
			return true;
		}

		// Si tout est Ok
		retrieveLine();
		// retrieveLine must run after initializeListBol, since it may add containers to bolCtn,
		// and before the dialog builds the tree from it; initFields(false) then clears and locks
		// the template fields that retrieveLine used as scratch.
		initFields(false);
		// Only one editor dialog is kept; the previous one is disposed before the static field is
		// replaced.
		if (dialog != null) {
			dialog.dispose();
		}
		dialog = new ItemEditorDialog();
		dialog.setVisible(true);
		return true;

	}

	// **************************************************************************************
	// **************************************************************************************
	// *********************INITILIASATION DU DIALOG*****************************************
	// **************************************************************************************
	public class ItemEditorDialog extends JDialog {

		private static final long serialVersionUID = 1L;
		// Listener
		private ActionListener actionListener = null;

		/**
		 * The whole layout is built here, so the rule's maps must already be filled when the
		 * dialog is created.
		 */
		public ItemEditorDialog() {

			init();
		}

		/*
		 * Initializes the editor dialog.
		 */
		private void init() {
			// Editor panel setup
			getContentPane().setPreferredSize(new Dimension(600, 650));
			// Four rows in one column share height by weighty: banner 0.07, separator 0.05, editor
			// 0.75, buttons 0.05. One constraints object is reused, so gridx, fill and insets
			// carry over from row to row.
			getContentPane().setLayout(new GridBagLayout());
			getContentPane().setBackground(new Color(244, 244, 244));

			// banner
			KPanel banner = new KPanel();
			banner.setBackground(new Color(244, 244, 244));
			GridBagConstraints g = new GridBagConstraints();

			g.weightx = 1.0;
			g.gridx = 0;
			g.gridwidth = 1;
			g.insets = new Insets(0, 5, 0, 5);

			banner.setPreferredSize(new Dimension(750, 30));
			// The banner image path is read from the visual template property for the default
			// skin.
			String imagePath = AWVisualTemplate.getPropertyValue("awskin.{0}.header.params", "default");
			banner.setBackgroundImage(IconResourcer.getIcon(imagePath), 3);
			g.gridy = 0;
			g.weighty = 0.07;
			g.fill = GridBagConstraints.BOTH;
			getContentPane().add(banner, g);

			// separator 1
			KPanel separator = new KPanel();

			separator.setBackground(new Color(244, 244, 244));
			g.weighty = 0.05;
			g.gridy = 1;
			separator.setPreferredSize(new Dimension(700, 10));
			getContentPane().add(separator, g);

			// editor Panel principal Panel
			JPanel editorPanel = new JPanel();

			editorPanel.setBackground(new Color(244, 244, 244));
			editorPanel.setLayout(new BorderLayout());
			JPanel panItemDetail = initpanItemDetail();
			JPanel panContainerDetail = initpanContainerDetail();
			// initListItem must run before initPanItem, which wraps listItem and listSelectedCtn
			// in scroll panes.
			initListItem();
			JPanel panItem = initPanItem();

			// getJTree reads bolMap and bolCtn as openSelectItem left them and also stores the
			// tree in jTree for the handlers.
			JScrollPane editorBolTreeScrollPane = new JScrollPane(getJTree());

			editorBolTreeScrollPane.setPreferredSize(new Dimension(380, 330));
			JScrollPane editorItemDetailScrollPane = new JScrollPane(panItemDetail);
			JScrollPane editorContainerDetailScrollPane = new JScrollPane(panContainerDetail);

			// arbre des bol a gauche, items a droite
			JSplitPane splitPaneBol = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editorBolTreeScrollPane,
					editorContainerDetailScrollPane);
			// Left column holds the bill tree above the container fields; right column holds the
			// item and container lists above the item detail fields.
			JSplitPane splitPaneItem = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panItem, editorItemDetailScrollPane);
			JSplitPane splitPanePrincipal = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPanePrincipal.setLeftComponent(splitPaneBol);
			splitPanePrincipal.setRightComponent(splitPaneItem);
			editorPanel.add(new JScrollPane(splitPanePrincipal), BorderLayout.CENTER);
			g.weighty = 0.75;
			g.gridy = 2;
			editorPanel.setPreferredSize(new Dimension(900, 800));
			getContentPane().add(editorPanel, g);

			// bottom
			JPanel bottomPanel = initBottomPanel();

			g.weighty = 0.05;
			g.gridy = 3;
			getContentPane().add(bottomPanel, g);

			// Set window attributes and position relative to DesktopMain
			Rectangle r = DesktopMain.sharedInstance().getBounds();
			// Places the dialog near the desktop centre: for desktop bounds (0,0,1600,900) and a
			// visual document at (0,0), x = 800 - 400 = 400 and y = 450 - 200 = 250, then the size
			// is set to 900 by 660.
			int x = r.x + vp.getVisualDocument().getBounds().x + (r.width / 2) - 400;
			int y = r.y + vp.getVisualDocument().getBounds().y + (r.height / 2) - 200;

			setBounds(x, y, 900, 660);
			setIconImage(IconResourcer.getIcon("img/Logo.gif").getImage());
			setResizable(true);
		}

		public void setEditedRuleName(String ruleName) {
			setTitle(ruleName + " - rule editor");
		}

		@Override
		public void setVisible(boolean visible) {

			super.setVisible(visible);
		}

		@Override
		public void dispose() {
			super.dispose();
		}
	}

	// proxymmer de lng du hp dico
	public static String lng(String property) {
		// Looks the text up as a message key in a fixed message set; labels and warnings go
		// through it, so the texts shown and compared, such as noBolLabel, are the translated
		// ones.
		return IntlObj.createMessage("un.asybrk", property);
	}

	// **************************************************************************************
	// **************************************************************************************
	// ************************** INITIALISATION DE L'ARBRE *********************************
	// **************************************************************************************
	private void initializeListBol(KDocument doc) {

		// initialisation des map
		bolMap = new LinkedHashMap<String, Collection<Integer>>();
		// bolCtn maps a bill reference to its containers, each container id to an attribute map
		// with keys IDT, FUL, TYP, PTY, WTC, WGT, MK1, MK2, NBR and GDS. bolMap is a LinkedHashMap
		// so bills keep the order in which items first name them.
		bolCtn = new HashMap<String, HashMap<String, HashMap<String, Object>>>();
		KNumberedSubDataSet sds_itm = (KNumberedSubDataSet) doc.ds("ITM");
		KNumberedSubDocument itmSd = null;
		// parcours des items
		for (int i = 1; i <= sds_itm.countDocuments(); i++) {
			itmSd = sds_itm.at(i);
			DS_Itm itm_ = (DS_Itm) (Object) itmSd;
			// Empty item sub-documents are skipped and never appear in the dialog.
			if (!itm_.isEmpty()) {
				DataSet itm = itmSd.ds("normal");
				String billRef = itm.ds("LNK").de("TPT").getString("");
				// Items without a bill reference are dropped when a manifest reference is set and
				// otherwise grouped under noBolLabel.
				if (billRef.equals("")) {
					// item n'est pas rattach e un bol
					if (!set.ds("IDE").de("MAN").getString("").equals("")) {
						// we are in the case "from manifest" and we ignor the
						// item non linked

						continue;
					}
					billRef = noBolLabel;
				}
				// Example without a manifest reference: items 1 and 3 on bill A and item 2 with no
				// bill give {A=[1,3], noBolLabel=[2]}.
				if (bolMap.containsKey(billRef)) {
					Collection<Integer> listItem = bolMap.get(billRef);
					listItem.add(i);
				} else {
					Collection<Integer> listItem = new ArrayList<Integer>();
					listItem.add(i);
					bolMap.put(billRef, listItem);
					// Containers are fetched once per bill, the first time it is seen, including
					// for the noBolLabel group.
					initializeContainer(billRef, doc);
				}
			}
		}
	}

	/**
	 * Fetches one bill's containers through the document's middle event 3099 and stores them in
	 * bolCtn under that reference. Any failed step returns without an entry, which getJTree later
	 * treats as a bill with no containers.
	 */
	private void initializeContainer(String reference, KDocument doc) {
		// The search criteria come from decoding the trimmed manifest reference together with the
		// CUO/COD code; the bill reference is then added as IDE/REF.
		DataSet criteria = AWUtil.decodeManifest(doc.ds("IDE").de("MAN").getString("").trim(), doc.ds("IDE").ds("CUO")
				.de("COD").getString(""));
		if (criteria == null || criteria.ds("IDE") == null) {
			lng("Invalid manifest reference");
			return;
		}
		criteria.ds("IDE").add("REF").tryToSetContent((reference));
		TransactionEvent te = doc.applyMiddleEvent(3099, criteria);
		DataSet manifestKeys = te.getResult();
		// A null result set ends here without an entry; otherwise its content is taken as a
		// DocumentRead_Item.
		if (manifestKeys == null) {
			return;
		}
		DocumentRead_Item item = (DocumentRead_Item) manifestKeys.getContent();
		// A result of type 3 is treated like no result.
		if (item == null || item.getType() == 3) {
			return;
		}
		// Each element of the bill's CTN sub-dataset holds its container in the first entry of a
		// nested normal/CTN sub-dataset.
		SubDataSet ctn_from_bl = (SubDataSet) (Object) item.getDataSet().ds("CTN");
		HashMap<String, HashMap<String, Object>> ctn = new HashMap<String, HashMap<String, Object>>();
		Enumeration enume = ctn_from_bl.getAllElements();
		for (; enume.hasMoreElements();) {
			HashMap<String, Object> ctnInfo = new HashMap<String, Object>();
			DataSet bol_ctn__ = (DataSet) enume.nextElement();
			SubDataSet bol_ctn_ = (SubDataSet) (Object) bol_ctn__.ds("normal").ds("CTN");
			DataSet bol_ctn = (DataSet) bol_ctn_.getAllAt(0);

			ctnInfo.put("IDT", bol_ctn.ds("normal").de("IDT").getContentString());
			ctnInfo.put("FUL", bol_ctn.ds("normal").de("FUL").getContentString());
			ctnInfo.put("TYP", bol_ctn.ds("normal").de("TYP").getContentString());
			ctnInfo.put("FUL", bol_ctn.ds("normal").de("FUL").getContentString());
			ctnInfo.put("PTY", bol_ctn.ds("normal").de("PTY").getContentString());
			// The empty weight EWG is stored as WTC and the gross weight GWG as WGT, the keys the
			// rest of this class reads.
			ctnInfo.put("WTC", bol_ctn.ds("normal").de("EWG").getContent());
			ctnInfo.put("WGT", bol_ctn.ds("normal").de("GWG").getContent());
			ctnInfo.put("MK1", bol_ctn.ds("normal").de("MK1").getContent());
			ctnInfo.put("MK2", bol_ctn.ds("normal").de("MK2").getContent());
			ctnInfo.put("NBR", bol_ctn.ds("normal").de("NBR").getContent());
			ctnInfo.put("GDS", null);
			// Keyed by container id, so two entries with the same IDT leave only the later one.
			ctn.put(bol_ctn.ds("normal").de("IDT").getString(""), ctnInfo);
		}
		bolCtn.put(reference, ctn);
	}

	// creation de l'arbre
	private JTree getJTree() {
		// Builds the tree: a root, one node per bill in bolMap order, and under each a leaf per
		// container id in HashMap order, not sorted.
		DefaultMutableTreeNode racine = null;
		if (set.ds("IDE").de("MAN").getString("").equals("")) {
			racine = new DefaultMutableTreeNode(lng("Without manifest "));
		} else {
			racine = new DefaultMutableTreeNode(lng("Manifest ")
					+ set.ds("IDE").de("MAN").getString(""));
		}
		Iterator i = bolMap.keySet().iterator();
		for (; i.hasNext();) {
			String bolRef = (String) i.next();
			DefaultMutableTreeNode bolNode = new DefaultMutableTreeNode(bolRef);
			racine.add(bolNode);
			HashMap<String, HashMap<String, Object>> ctn = bolCtn.get(bolRef);
			if (ctn != null) {
				Iterator j = ctn.keySet().iterator();
				for (; j.hasNext();) {
					String ctnRef = (String) j.next();
					DefaultMutableTreeNode ctnNode = new DefaultMutableTreeNode(ctnRef);
					bolNode.add(ctnNode);
				}
				// The noBolLabel bill's node is kept so created containers are added under it.
				if (bolRef.equals(noBolLabel)) {
					bolNodeNoManifest = bolNode;
				}
			} else {
				// A bill with no loaded containers points at the same map as noBolLabel, created
				// if needed, so containers made in the dialog are found from either key and
				// generateLine can look them up for items of this bill. After this loop every bill
				// of bolMap has an entry in bolCtn.
				ctn = bolCtn.get(noBolLabel);
				if (ctn == null) {
					ctn = new HashMap<String, HashMap<String, Object>>();
					bolCtn.put(noBolLabel, ctn);
				}
				bolCtn.put(bolRef, ctn);
				// The placeholder leaf keeps the bill node from being a leaf, which the selection
				// and add handlers would take for a container.
				DefaultMutableTreeNode ctnNode = new DefaultMutableTreeNode(noCtnLabel);
				containLabel = true;
				bolNodeNoManifest = bolNode;
				ctnNodeNoManifest = ctnNode;
				bolNode.add(ctnNode);
			}
		}

		jTree = new JTree(racine);

		jTree.addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent e) {
				TreePath[] tp = e.getPaths();
				JTree jtree = (JTree) e.getSource();
				selectedBol = null;
				selectedBol = null;
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) jtree.getLastSelectedPathComponent();
				if (node == null) {
					return;
				}
				String nodeInfo = (String) node.getUserObject();
				// A leaf is a container or the placeholder: its id and parent bill are remembered
				// and its attributes copied into the container fields. Any other node, the root
				// included, is taken as a bill; the root's label is not a key of bolMap, so
				// updateListItem then shows emptyItemList.
				if (node.isLeaf()) {
					selectedCtn = nodeInfo;
					selectedBol = (String) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
					refrechCtnDetail(selectedBol, selectedCtn);
				} else {
					selectedBol = nodeInfo;
				}
				// Rebuilding the list drops the item selection, so it is done only when the bill
				// actually changes.
				if (oldSelectedBol == null || !oldSelectedBol.equals(selectedBol)) {
					updateListItem(selectedBol);
				}
				oldSelectedBol = selectedBol;
			}
		});

		// definition du rightClickPopup
		popupMenu = new JPopupMenu();
		// addContainerButt
		popupMenu = new JPopupMenu();
		// Add enables the template fields without clearing them, shows the three buttons and
		// leaves only create enabled; the create button does the actual work.
		final JMenuItem item_add = new JMenuItem(lng("Add new container"), IconResourcer
				.getIcon("img/Delete_Operation.gif"));
		item_add.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				initFields(true);
				btnCreateCtn.setVisible(true);
				btnUpdateCtn.setVisible(true);
				btnCreateCtnAbord.setVisible(true);
				btnCreateCtn.setEnabled(true);
				btnUpdateCtn.setEnabled(false);
			}
		});
		final JMenuItem item_remove = new JMenuItem(lng("Delete container"), IconResourcer
				.getIcon("img/Delete_Operation.gif"));
		item_remove.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deleteContainer();
			}
		});
		// Update enables the fields as they are, which after a leaf selection hold that
		// container's values, and leaves only the update button enabled.
		final JMenuItem item_update = new JMenuItem(lng("Update container"), IconResourcer
				.getIcon("img/Delete_Operation.gif"));
		item_update.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				initFields(true);
				btnCreateCtn.setVisible(true);
				btnUpdateCtn.setVisible(true);
				btnCreateCtnAbord.setVisible(true);
				btnUpdateCtn.setEnabled(true);
				btnCreateCtn.setEnabled(false);
			}
		});
		popupMenu.add(item_remove);
		popupMenu.add(item_add);
		popupMenu.add(item_remove);
		popupMenu.add(item_update);

		// et du doubleclick
		jTree.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				// A double-click on a container leaf adds it to the selected item, or to every
				// item through the all-items row; on a bill node it adds each leaf child in turn.
				// Nothing is added while no item row is selected.
				if (e.getClickCount() >= 2) {
					TreePath tp = jTree.getPathForLocation(e.getX(), e.getY());
					if (tp != null) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
						if (node.isLeaf()) {
							String ctn = (String) node.getUserObject();
							int index = listItem.getSelectedIndex();
							if (index != -1 && !ctn.equals(noCtnLabel)) {
								// pour l'item selectionne on ajoute le ctn
								insertInListIteCtn(ctn);
							}
						} else {
							for (int i = 0; i < node.getChildCount(); i++) {
								DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
								if (childNode.isLeaf()) {
									String ctn = (String) childNode.getUserObject();
									int index = listItem.getSelectedIndex();
									if (index != -1) {
										// pour l'item selectionne on ajoute le
										// ctn
										insertInListIteCtn(ctn);
									}
								}
							}
						}
					}
				} else {
					// The popup that edits containers is offered only when the document has no
					// manifest reference.
					if (SwingUtilities.isRightMouseButton(e)) {
						if (set.ds("IDE").de("MAN").getString("").equals("")) {
							popupMenu.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			}
		});
		// Single selection matters because the add, update and delete actions read only the last
		// selected node.
		jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Leaves can be dragged onto the item list, whose handler adds the tree's current
		// selection to the row under the drop.
		jTree.setDragEnabled(true);
		jTree.setDropMode(DropMode.USE_SELECTION);
		jTree.setTransferHandler(new ListTransferHandler());

		DefaultTreeCellRenderer jTreeRenderer = new DefaultTreeCellRenderer(); // RENDERER
		jTreeRenderer.setLeafIcon(IconResourcer.getLngIcon("img/iconCtn.gif"));
		jTreeRenderer.setClosedIcon(IconResourcer.getLngIcon("img/iconBolClosed.gif"));
		jTreeRenderer.setOpenIcon(IconResourcer.getLngIcon("img/iconBolopened.gif"));
		jTree.setCellRenderer(jTreeRenderer);
		return jTree;
	}

	/**
	 * Rebuilds the item list for a bill: the all-items row first, then one row per item rank in
	 * bolMap order; a reference with no items, such as the root label, gets only emptyItemList.
	 * Ranks [1,3] give rows itemAllLabel, itemLabel+1 and itemLabel+3.
	 */
	private void updateListItem(String bolRef) {
		DefaultListModel listModel = new DefaultListModel();
		Collection<Integer> itemCollection = bolMap.get(bolRef);

		if (itemCollection != null && !itemCollection.isEmpty()) {
			listModel.addElement(itemAllLabel);
			Iterator i = itemCollection.iterator();
			for (; i.hasNext();) {
				Integer item = (Integer) i.next();
				listModel.addElement(itemLabel + item);
			}
		} else {
			listModel.addElement(emptyItemList);
		}
		listItem.setModel(listModel);
	}

	/**
	 * Adds a container to the selected item, or to every item row when the all-items row is
	 * selected; with no row selected nothing happens.
	 */
	private void insertInListIteCtn(String ctn) {
		int index;
		String value = (String) listItem.getSelectedValue();
		// avant de pouvoir ajouter un ctn il faut avoir un item selectionne
		if (value == null) {
			return;
		}
		if (value.equals(itemAllLabel)) {
			for (int i = 1; i < listItem.getModel().getSize(); i++) {
				// Each row is selected in turn so refrechItemDetails loads that item's package
				// count and weight into the template fields, which addOneElement then copies; the
				// all-items row is reselected at the end.
				listItem.setSelectedIndex(i);
				refrechItemDetails(getItemNumber());
				index = getItemNumber(i);
				addOneElement(index, ctn);
			}
			listItem.setSelectedIndex(0);
		} else {
			// on est dans le cas d'un item en particulier
			index = getItemNumber();
			// -1 means the selected row is not an item row, as with emptyItemList.
			if (index == -1) {
				return;
			}
			addOneElement(index, ctn);
		}
	}

	/**
	 * Records that the container belongs to the item at rank index, storing the package count and
	 * weight currently in the template fields. A container the item already has is left untouched,
	 * so adding it again never overwrites its values.
	 */
	private void addOneElement(int index, String ctn) {
		HashMap<String, HashMap<String, Object>> listSelectedCtn = itemCtnMap.get(index);
		if (listSelectedCtn == null) {
			listSelectedCtn = new HashMap<String, HashMap<String, Object>>();
			HashMap<String, Object> ctnItemInfo = new HashMap<String, Object>();
			ctnItemInfo.put("NBR", set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("NBR").getContent());
			ctnItemInfo.put("WGT", set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("WGT").getContent());
			listSelectedCtn.put(ctn, ctnItemInfo);
			itemCtnMap.put(index, listSelectedCtn);
			updateListItemCtn(index);
		} else {
			// on est dans le cas ou la list des container existe d eja mais
			// peut etre pas ce container
			if (!listSelectedCtn.containsKey(ctn)) {
				HashMap<String, Object> ctnItemInfo = new HashMap<String, Object>();
				ctnItemInfo.put("NBR", set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("NBR").getContent());
				ctnItemInfo.put("WGT", set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("WGT").getContent());
				listSelectedCtn.put(ctn, ctnItemInfo);
				updateListItemCtn(index);
			}
		}
	}

	/**
	 * Removes the container selected in listSelectedCtn from the selected item; emptyCtnList is
	 * never a key, so selecting it removes nothing.
	 */
	private void removeInListItemCtn() {
		int index = getItemNumber();
		if (index == -1) {
			return;
		}
		if (listSelectedCtn.getSelectedIndex() == -1) {
			return;
		}
		String ctn = (String) listSelectedCtn.getSelectedValue();
		HashMap<String, HashMap<String, Object>> listSelectedCtn = itemCtnMap.get(index);
		if (listSelectedCtn == null) {
			// la liste n'existe déjà plus
			return;
		} else {
			if (listSelectedCtn.containsKey(ctn)) {
				listSelectedCtn.remove(ctn);
				updateListItemCtn(index);
			}
		}
	}

	// mettre a jour les champs item detail
	private void refrechItemDetails(int rnk) {
		// A rank of -1 or less, as for no selection or the all-items row, clears the item detail
		// fields.
		if (rnk <= -1) {
			set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("NBR").tryToSetContentNull();
			fld_labTypPck.setText("");
			fld_labGoodsDsc.setText("");
			set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("WGT").tryToSetContentNull();
		} else {
			// Package type and goods text come from the item sub-document at that rank.
			KNumberedSubDataSet itmSds = (KNumberedSubDataSet) set.ds("ITM");
			DataSet itm_doc = itmSds.at(rnk).ds("normal");
			fld_labTypPck.setText(itm_doc.ds("PCK").ds("TYP").de("COD").getString(""));
			fld_labGoodsDsc.setText(itm_doc.ds("GDS").de("DS3").getString(""));
			// With no container selected, the item's own package count and gross weight are
			// proposed and left editable, to be copied when a container is added; with a container
			// selected, that pairing's stored values are shown read-only.
			if (listSelectedCtn.getSelectedIndex() == -1) {
				set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("NBR").tryToSetContent(
						itm_doc.ds("PCK").de("NBR").getContent());
				set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("WGT").tryToSetContent(
						itm_doc.ds("VIT").ds("WGT").de("GRS").getContent());
				// si rien n'est selectionnee il suffira de remplir
				set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("NBR").setEnabled(true);
				set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("WGT").setEnabled(true);
			} else {
				String ctn = (String) listSelectedCtn.getSelectedValue();
				if (ctn == null || ctn.equals("")) {
					return;
				}
				// A selected row that is not one of this item's containers leaves the fields as
				// they were.
				HashMap<String, HashMap<String, Object>> ctnList = itemCtnMap.get(rnk);
				if (ctnList == null || !ctnList.containsKey(ctn)) {
					return;
				}
				HashMap<String, Object> ctnInfo = ctnList.get(ctn);
				set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("NBR").tryToSetContent(ctnInfo.get("NBR"));
				set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("WGT").tryToSetContent(ctnInfo.get("WGT"));
				set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("NBR").setEnabled(false);
				set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("WGT").setEnabled(false);
			}
		}
	}

	/**
	 * Copies a container's id, full indicator, empty weight and type from bolCtn into the template
	 * fields of the container panel; a missing bill or container leaves them unchanged. Null
	 * attributes become an empty string, or null for the empty weight.
	 */
	private void refrechCtnDetail(String bolRef, String ctnRef) {
		if (bolCtn == null) {
			return;
		}
		HashMap<String, HashMap<String, Object>> ctn = bolCtn.get(bolRef);
		if (ctn == null) {
			return;
		}
		HashMap<String, Object> ctnInfo = ctn.get(ctnRef);
		if (ctnInfo == null) {
			return;
		}
		set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT").tryToSetContent((ctnRef));
		Object obj = ctnInfo.get("FUL");
		if (obj != null) {
			set.ds("TEM").ds("CTN").ds("ITN_LST").de("FUL").tryToSetContent((obj.toString()));
		} else {
			set.ds("TEM").ds("CTN").ds("ITN_LST").de("FUL").tryToSetContent("");
		}
		obj = ctnInfo.get("WTC");
		if (obj != null) {
			set.ds("TEM").ds("CTN").ds("ITN_LST").de("WTC").tryToSetContent(obj);
		} else {
			set.ds("TEM").ds("CTN").ds("ITN_LST").de("WTC").tryToSetContentNull();
		}
		obj = ctnInfo.get("TYP");
		if (obj != null) {
			set.ds("TEM").ds("CTN").ds("ITN_LST").de("TYP").tryToSetContent((obj.toString()));
		} else {
			set.ds("TEM").ds("CTN").ds("ITN_LST").de("TYP").tryToSetContent("");
		}
	}

	/**
	 * Rebuilds the selected-container list for an item rank from itemCtnMap in HashMap key order;
	 * a rank of -1 or an item without containers shows only emptyCtnList.
	 */
	private void updateListItemCtn(int item) {
		DefaultListModel listModel = new DefaultListModel();

		if (item <= -1) {
			listModel.addElement(emptyCtnList);
			listSelectedCtn.setModel(listModel);
			return;
		}

		HashMap<String, HashMap<String, Object>> itemCtnCollection = itemCtnMap.get(item);

		if (itemCtnCollection != null && !itemCtnCollection.isEmpty()) {
			Iterator<?> i = itemCtnCollection.entrySet().iterator();
			for (; i.hasNext();) {
				Map.Entry<String, HashMap<String, Object>> me = (Map.Entry<String, HashMap<String, Object>>) i
						.next();
				String ctn = (String) me.getKey();
				listModel.addElement(ctn);
			}
		} else {
			listModel.addElement(emptyCtnList);
		}
		listSelectedCtn.setModel(listModel);
	}

	/**
	 * Adds the tree selection to the selected item: a container leaf directly, a bill node through
	 * each of its leaf children. An empty selection, the placeholder leaf, or for bills a missing
	 * item selection does nothing.
	 */
	private void buttAddExec() {
		int index;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTree.getLastSelectedPathComponent();
		if (node == null) {
			return;
		}
		String nodeInfo = (String) node.getUserObject();
		if (nodeInfo.equals(noCtnLabel)) {
			return;
		}
		if (node.isLeaf()) {
			insertInListIteCtn(nodeInfo);
		} else {
			for (int i = 0; i < node.getChildCount(); i++) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
				if (childNode.isLeaf()) {
					String ctn = (String) childNode.getUserObject();
					index = listItem.getSelectedIndex();
					if (index != -1) {
						insertInListIteCtn(ctn);
					}
				}
			}
		}
	}

	/**
	 * Registers the container described by the template fields under noBolLabel and shows it under
	 * bolNodeNoManifest. Id and type are required, and a blank one returns without change; only
	 * id, type, full indicator and empty weight are taken, the other attributes being null.
	 */
	private void createContainer() {
		if (set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT").getString("").equals("")) {
			return;
		}
		if (set.ds("TEM").ds("CTN").ds("ITN_LST").de("TYP").getString("").equals("")) {
			return;
		}
		// The placeholder leaf goes away with the first real container.
		if (containLabel) {
			bolNodeNoManifest.remove(ctnNodeNoManifest);
			containLabel = false;
		}

		// getJTree may have shared this map with bills that had no containers, so a container
		// added here is also reachable from those bills.
		HashMap<String, HashMap<String, Object>> ctn = bolCtn.get(noBolLabel);
		if (ctn == null) {
			ctn = new HashMap<String, HashMap<String, Object>>();
			bolCtn.put(noBolLabel, ctn);
		}
		HashMap<String, Object> ctnInfo = new HashMap<String, Object>();
		ctnInfo.put("IDT", set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT").getString(""));
		ctnInfo.put("TYP", set.ds("TEM").ds("CTN").ds("ITN_LST").de("TYP").getString(""));
		ctnInfo.put("FUL", set.ds("TEM").ds("CTN").ds("ITN_LST").de("FUL").getString(""));
		ctnInfo.put("PTY", null);
		ctnInfo.put("WTC", set.ds("TEM").ds("CTN").ds("ITN_LST").de("WTC").getContent());
		ctnInfo.put("WGT", null);
		ctnInfo.put("MK1", null);
		ctnInfo.put("MK2", null);
		ctnInfo.put("NBR", null);
		ctnInfo.put("GDS", null);
		// An existing entry with the same id is replaced.
		ctn.put(set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT").getString(""), ctnInfo);
		// With bolNodeNoManifest null the container is only stored in the map; getJTree draws map
		// entries when it later builds the tree.
		if (bolNodeNoManifest != null) {
			DefaultMutableTreeNode ctnNode = new DefaultMutableTreeNode(set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT")
					.getString(""));
			bolNodeNoManifest.add(ctnNode);
			DefaultTreeModel model = (DefaultTreeModel) jTree.getModel();
			model.reload(bolNodeNoManifest);
		}
	}

	/**
	 * Deletes the selected leaf from the noBolLabel map, from every item's assignments and from
	 * bolNodeNoManifest, then refreshes the selected item's list.
	 */
	private void deleteContainer() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTree.getLastSelectedPathComponent();
		if (node == null || !node.isLeaf()) {
			return;
		}
		String ctnIde = (String) node.getUserObject();
		HashMap<String, HashMap<String, Object>> ctn = bolCtn.get(noBolLabel);
		if (ctn != null) {
			ctn.remove(ctnIde);
		}
		for (HashMap<String, HashMap<String, Object>> ctnColl : itemCtnMap.values()) {
			ctnColl.remove(ctnIde);
		}
		updateListItemCtn(getItemNumber());
		bolNodeNoManifest.remove(node);
		// When the last child goes, the placeholder comes back so the bill node keeps a child and
		// is not taken for a container by the isLeaf checks.
		if (bolNodeNoManifest.getChildCount() <= 0) {
			DefaultMutableTreeNode ctnNode = new DefaultMutableTreeNode(noCtnLabel);
			containLabel = true;
			ctnNodeNoManifest = ctnNode;
			bolNodeNoManifest.add(ctnNode);
		}
		DefaultTreeModel model = (DefaultTreeModel) jTree.getModel();
		model.reload(bolNodeNoManifest);
	}

	/**
	 * Replaces the selected container with the template values, possibly under a new id. Id, type,
	 * full indicator and empty weight must all be non-blank and the selected leaf must be a
	 * container of the noBolLabel map; otherwise nothing changes.
	 */
	private void updateContainer() {
		if (set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT").getString("").equals("")) {
			return;
		}
		if (set.ds("TEM").ds("CTN").ds("ITN_LST").de("TYP").getString("").equals("")) {
			return;
		}
		if (set.ds("TEM").ds("CTN").ds("ITN_LST").de("FUL").getString("").equals("")) {
			return;
		}
		if (set.ds("TEM").ds("CTN").ds("ITN_LST").de("WTC").getString("").equals("")) {
			return;
		}

		HashMap<String, HashMap<String, Object>> ctn = bolCtn.get(noBolLabel);
		if (ctn == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTree.getLastSelectedPathComponent();
		if (node == null) {
			return;
		}
		if (!node.isLeaf()) {
			return;
		}
		String ctnIde = (String) node.getUserObject();
		if (ctn.containsKey(ctnIde)) {
			HashMap<String, Object> ctnInfo = new HashMap<String, Object>();
			ctnInfo.put("IDT", set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT").getString(""));
			ctnInfo.put("TYP", set.ds("TEM").ds("CTN").ds("ITN_LST").de("TYP").getString(""));
			ctnInfo.put("FUL", set.ds("TEM").ds("CTN").ds("ITN_LST").de("FUL").getString(""));
			ctnInfo.put("PTY", null);
			ctnInfo.put("WTC", set.ds("TEM").ds("CTN").ds("ITN_LST").de("WTC").getContent());
			ctnInfo.put("WGT", null);
			ctnInfo.put("MK1", null);
			ctnInfo.put("MK2", null);
			ctnInfo.put("NBR", null);
			ctnInfo.put("GDS", null);
			// The old key is removed first so a changed id leaves no stale entry; the tree leaf is
			// replaced too, which moves it to the end of its bill's children.
			ctn.remove(ctnIde);
			ctn.put((String) set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT").getString(""), ctnInfo);
			bolNodeNoManifest.remove(node);
			DefaultMutableTreeNode ctnNode = new DefaultMutableTreeNode(set.ds("TEM").ds("CTN").ds("ITN_LST").de(
					"IDT").getString(""));
			bolNodeNoManifest.add(ctnNode);
			DefaultTreeModel model = (DefaultTreeModel) jTree.getModel();
			model.reload(bolNodeNoManifest);
			// il faut mettre a jour les listes des container
			Iterator<?> i = itemCtnMap.entrySet().iterator();
			// Every item that used the old id gets it renamed, keeping its package count and
			// weight.
			for (; i.hasNext();) {
				Map.Entry<Integer, HashMap<String, HashMap<String, Object>>> me = (Map.Entry<Integer, HashMap<String, HashMap<String, Object>>>) i
						.next();
				Integer itemRnk = (Integer) me.getKey();
				HashMap<String, HashMap<String, Object>> ctnColl = (HashMap<String, HashMap<String, Object>>) me
						.getValue();
				synchronized (ctnColl) {
					Iterator<?> j = ctnColl.entrySet().iterator();
					for (; j.hasNext();) {
						Map.Entry<String, HashMap<String, Object>> ctnme = (Map.Entry<String, HashMap<String, Object>>) j
								.next();
						String ctnIdUsed = (String) ctnme.getKey();
						HashMap<String, Object> ctnItemInfo = (HashMap<String, Object>) ctnme.getValue();
						// The loop breaks right after the change: going on with an iterator over a
						// HashMap that was just modified would throw
						// ConcurrentModificationException, and an id is a key at most once per
						// item.
						if (ctnIdUsed.equals(ctnIde)) {
							itemCtnMap.get(itemRnk).remove(ctnIdUsed);
							itemCtnMap.get(itemRnk).put(
									(String) set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT").getString(""),
									ctnItemInfo);
							// la map vient d'etre modifiee, on arrete le parcours
							break;
						}
					}
				}
			}
			updateListItemCtn(getItemNumber());
		}
	}

	// **************************************************************************************
	// **************************************************************************************
	// ************************** INITIALISATION DES PANELS *********************************
	// **************************************************************************************
	private JPanel initpanContainerDetail() {
		// panel contenant les infos sur les containers
		JPanel panContainerDetail = new JPanel();
		// Four-column grid: labels on row 0, editors over the template fields on row 1, and the
		// hidden cancel, create and update buttons on row 3.
		panContainerDetail.setBackground(new Color(244, 244, 244));
		panContainerDetail.setPreferredSize(new Dimension(380, 80));
		panContainerDetail.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;

		KLabel labCtnIdt = new KLabel(lng("No.") + "                    ");
		KLabel labCtnType = new KLabel(lng("Type") + "   ");
		KLabel labEmptFull = new KLabel(lng("E/F   "));
		KLabel labEmpWgt = new KLabel(lng("Empty wgt.    "));

		// initialisation des couleurs
		labEmptFull.setForeground(labelColor);
		labEmpWgt.setForeground(labelColor);

		// for the first line
		c.insets = new Insets(5, 10, 0, 20);

		c.gridx = 0;
		c.gridy = 0;
		labCtnIdt.setPreferredSize(new Dimension(100, 20));
		labCtnIdt.setSize(new Dimension(100, 20));
		panContainerDetail.add(labCtnIdt, c);
		c.gridx = 1;
		c.gridy = 0;
		panContainerDetail.add(labCtnType, c);
		c.gridx = 2;
		c.gridy = 0;
		panContainerDetail.add(labEmptFull, c);
		c.gridx = 3;
		c.gridy = 0;
		panContainerDetail.add(labEmpWgt, c);

		// for the second line
		c.insets = new Insets(10, 10, 0, 20);

		c.gridx = 0;
		c.gridy = 1;
		// remplir le champ labCtnIdt
		VisualFacet facet = new VisualFacetJTextField(set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT"), fld_labCtnIdt,
				"UX17");
		fld_labCtnIdt.setPreferredSize(new Dimension(100, 20));
		fld_labCtnIdt.setSize(new Dimension(100, 20));
		panContainerDetail.add(facet.getComponent(), c);

		c.gridx = 1;
		c.gridy = 1;
		// The type and full/empty combo boxes take their lists from lookup formats and historized
		// tables through setComboBoxModel before the facet is created over them.
		KLookupModel ctnLookupModel = FormatDictionary.getInstance().getLookupFormat("CTN_CODNAM");
		HistorizedModelDelegator ctnTab = set.htModel("UN_CTN_TAB", 0);
		setComboBoxModel(fld_labCtnType, set.ds("TEM").ds("CTN").ds("ITN_LST").de("TYP"), ctnTab, ctnLookupModel);
		fld_labCtnType.setBackground(Color.white);
		facet = new VisualFacetJComboBox(set.ds("TEM").ds("CTN").ds("ITN_LST").de("TYP"), fld_labCtnType, false);
		panContainerDetail.add(facet.getComponent(), c);
		c.gridx = 2;
		c.gridy = 1;
		KLookupModel fulLookupModel = FormatDictionary.getInstance().getLookupFormat("IND_CODNAM");
		HistorizedModelDelegator fulTab = set.htModel("UN_IND_TAB", 0);
		setComboBoxModel(fld_labEmptFull, set.ds("TEM").ds("CTN").ds("ITN_LST").de("FUL"), fulTab, fulLookupModel);
		fld_labEmptFull.setBackground(Color.white);
		facet = new VisualFacetJComboBox(set.ds("TEM").ds("CTN").ds("ITN_LST").de("FUL"), fld_labEmptFull, false);
		panContainerDetail.add(facet.getComponent(), c);
		c.gridx = 3;
		c.gridy = 1;
		facet = new VisualFacetDecimalNumberFormated(set.ds("TEM").ds("CTN").ds("ITN_LST").de("WTC"), fld_labEmpWgt,
				FormatDictionary.getInstance().getNumericFormat("WGT"));
		panContainerDetail.add(facet.getComponent(), c);

		// create and button add lie
		// =====================================================================
		btnCreateCtn = new KButton("Add", lng("Create container")) {

			private static final long serialVersionUID = 1L;

			// Create first, then clear and lock the fields; the order matters because
			// initFields(false) nulls the very fields createContainer reads.
			public void actionPerformed(ActionEvent e) {
				createContainer();
				initFields(false);
				btnCreateCtn.setVisible(false);
				btnUpdateCtn.setVisible(false);
				btnCreateCtnAbord.setVisible(false);
			}
		};
		btnCreateCtn.setVisible(false);

		btnUpdateCtn = new KButton("Refresh", lng("Update container")) {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Same order as create: updateContainer reads the template fields before
				// initFields(false) clears them.
				updateContainer();
				initFields(false);
				btnCreateCtn.setVisible(false);
				btnUpdateCtn.setVisible(false);
				btnCreateCtnAbord.setVisible(false);
			}
		};
		btnUpdateCtn.setVisible(false);

		btnCreateCtnAbord = new KButton("Back", lng("Cancel")) {

			private static final long serialVersionUID = 1L;

			// Cancel only clears and locks the fields; bolCtn and the tree stay as they were.
			public void actionPerformed(ActionEvent e) {
				initFields(false);
				btnCreateCtn.setVisible(false);
				btnUpdateCtn.setVisible(false);
				btnCreateCtnAbord.setVisible(false);
			}
		};
		btnCreateCtnAbord.setVisible(false);
		c.gridx = 0;
		c.gridy = 3;
		panContainerDetail.add(btnCreateCtnAbord, c);
		c.gridx = 1;
		c.gridy = 3;
		panContainerDetail.add(btnCreateCtn, c);
		c.gridx = 2;
		c.gridy = 3;
		panContainerDetail.add(btnUpdateCtn, c);

		return panContainerDetail;
	}

	/**
	 * Initializes the item panel.
	 */
	private JPanel initPanItem() {
		// panel contenant la liste des items
		JPanel panItem = new JPanel();

		panItem.setBackground(new Color(244, 244, 244));

		panItem.setPreferredSize(new Dimension(350, 330));

		// Three columns: the item list over five rows, the remove and add buttons in the middle,
		// the selected-container list on the right; both lists take half the extra width.
		JPanel butt = initButtonPanel();
		panItem.setLayout(new GridBagLayout());
		JLabel itemLabel = new JLabel(lng("List of items"));
		itemLabel.setForeground(labelColor);
		JLabel containerLabel = new JLabel(lng("List of selected containers"));
		containerLabel.setForeground(labelColor);

		panItem.add(itemLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, EMPTY_INSETS, 0, 0));
		panItem.add(new JScrollPane(listItem), new GridBagConstraints(0, 1, 1, 5, 0.5, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
		panItem.add(butt, new GridBagConstraints(1, 2, 1, 2, 0, 0.25, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, EMPTY_INSETS, 0, 0));
		panItem.add(containerLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, EMPTY_INSETS, 0, 0));
		panItem.add(new JScrollPane(listSelectedCtn), new GridBagConstraints(2, 1, 1, 5, 0.5, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, EMPTY_INSETS, 0, 0));

		return panItem;
	}

	/**
	 * Initializes the item detail panel.
	 */
	private JPanel initpanItemDetail() {

		// panel contenant les infos sur les items
		JPanel panItemDetail = new JPanel();
		// Package count and goods weight are formatted fields over the template PKG fields whose
		// values are stored for each pairing; package type and goods text are filled directly and
		// disabled.
		panItemDetail.setBackground(new Color(244, 244, 244));
		panItemDetail.setPreferredSize(new Dimension(350, 50));
		panItemDetail.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;

		// initilaisation des libeles
		KLabel labNbrPck = new KLabel(lng("Nbr. of pck."));
		KLabel labTypPck = new KLabel(lng("Pck. type"));
		KLabel labGoodsDsc = new KLabel(lng("Goods             "));
		KLabel labGoodsWgt = new KLabel(lng("Goods weight"));

		// initialisation des couleurs
		labNbrPck.setForeground(labelColor);
		labTypPck.setForeground(labelColor);
		labGoodsDsc.setForeground(labelColor);
		labGoodsWgt.setForeground(labelColor);

		c.insets = new Insets(5, 20, 0, 20);
		c.gridx = 0;
		c.gridy = 0;
		panItemDetail.add(labNbrPck, c);
		c.gridx = 1;
		c.gridy = 0;
		panItemDetail.add(labTypPck, c);
		c.gridx = 2;
		c.gridy = 0;
		panItemDetail.add(labGoodsDsc, c);
		c.insets = new Insets(5, 60, 0, 20);
		c.gridx = 3;
		c.gridy = 0;
		panItemDetail.add(labGoodsWgt, c);

		c.insets = new Insets(10, 20, 0, 20);
		c.gridx = 0;
		c.gridy = 1;
		// remplir le champ nbre pck
		VisualFacetJTextField facet = new VisualFacetDecimalNumberFormated(set.ds("TEM").ds("CTN").ds("ITN_LST").ds(
				"PKG").de("NBR"), fld_labNbrPck, FormatDictionary.getInstance().getNumericFormat("Pack_Nbr"));

		panItemDetail.add(facet.getComponent(), c);
		c.gridx = 1;
		c.gridy = 1;
		// remplir le champ type pck
		panItemDetail.add(fld_labTypPck, c);
		fld_labTypPck.setEnabled(false);

		c.gridx = 2;
		c.gridy = 1;
		// remplir le champ descip goods
		panItemDetail.add(fld_labGoodsDsc, c);
		fld_labGoodsDsc.setEnabled(false);
		c.gridx = 3;
		c.gridy = 1;

		c.insets = new Insets(10, 60, 0, 20);
		// remplir le champ goods weight
		facet = new VisualFacetDecimalNumberFormated(set.ds("TEM").ds("CTN").ds("ITN_LST").ds("PKG").de("WGT"),
				fld_labGoodsWgt, FormatDictionary.getInstance().getNumericFormat("WGT"));
		panItemDetail.add(facet.getComponent(), c);

		return panItemDetail;
	}

	/**
	 * Initialize bottom panel.
	 */
	private JPanel initBottomPanel() {
		// buttom pannel concernant l'ok et le exit
		JPanel bottomPanel = new JPanel();
		bottomPanel.setBackground(new Color(244, 244, 244));
		bottomPanel.setLayout(new FlowLayout());
		// Save rewrites the document's CTN lines from itemCtnMap and closes; Cancel only closes,
		// leaving the CTN lines as they were, and the next opening rebuilds the maps from the
		// document.
		JButton btnOk = new KButton("Save", lng("Create container")) {

			public void actionPerformed(ActionEvent e) {
				generateLine();
				// dialog is the static field that openSelectItem set to this dialog.
				dialog.dispose();
			}
		};
		bottomPanel.add(btnOk);
		JButton btnExit = new KButton("Cancel", lng("Cancel")) {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		};
		bottomPanel.add(btnExit);
		bottomPanel.setPreferredSize(new Dimension(700, 20));
		bottomPanel.setSize(new Dimension(700, 20));
		return bottomPanel;
	}

	/**
	 * Initialize the panel containing the add and remove buttons.
	 */
	private JPanel initButtonPanel() {
		JPanel butt = new JPanel();

		butt.setPreferredSize(new Dimension(100, 50));
		btnAdd = null;
		btnRemove = null;

		// Add acts on the tree selection, like a double-click or a drop.
		btnAdd = new KButton() {
			public void actionPerformed(ActionEvent e) {
				buttAddExec();
			}
		};

		btnAdd.setPressedIcon(IconResourcer.getLngIcon(lng("img/Btn_Container_plus.gif")));
		btnAdd.setRolloverIcon(IconResourcer.getLngIcon(lng("img/Btn_Container_plus.gif")));
		btnAdd.setIcon(IconResourcer.getLngIcon(lng("img/Btn_Container_plus.gif")));
		btnAdd.setToolTipText(lng("Add container"));
		btnRemove = new KButton() {
			public void actionPerformed(ActionEvent e) {
				// si une liste et un iten selectione
				if (listItem.getSelectedIndex() != -1 && listSelectedCtn.getSelectedIndex() != -1) {
					// Removing needs both an item and one of its containers selected.
					removeInListItemCtn();
				}
			}
		};
		btnRemove.setPressedIcon(IconResourcer.getLngIcon(lng("img/Btn_Container_minus.gif")));
		btnRemove.setRolloverIcon(IconResourcer.getLngIcon(lng("img/Btn_Container_minus.gif")));
		btnRemove.setIcon(IconResourcer.getLngIcon(lng("img/Btn_Container_minus.gif")));
		btnRemove.setToolTipText(lng("Remove container"));
		butt.setLayout(new FlowLayout());
		butt.add(btnRemove);
		butt.add(btnAdd);
		butt.setOpaque(false);
		return butt;
	}

	/**
	 * Initialize the list of items avaliable or selected.
	 */
	private void initListItem() {
		// Both lists start with their empty-state row until a bill or item is chosen.
		DefaultListModel listModel = new DefaultListModel();
		listModel.addElement(emptyItemList);
		listItem = new JList(listModel);
		listItem.setDragEnabled(true);
		listItem.setDropMode(DropMode.INSERT);
		listItem.setTransferHandler(new ListTransferHandler());

		// Several item rows may be selected, but getSelectedValue, and so getItemNumber, reads
		// only the first selected one.
		listItem.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		MouseAdapter listItemMouseAdapter = new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				// A single click shows the item's containers and detail fields; a double-click
				// adds the tree selection to the item.
				if (e.getClickCount() >= 2) {
					buttAddExec();
				} else {
					updateListItemCtn(getItemNumber());
					refrechItemDetails(getItemNumber());
				}
			}

			public void mouseEntered(MouseEvent e) {

			}

			// Leaving the list redraws the selected-container list for the current row.
			public void mouseExited(MouseEvent e) {
				updateListItemCtn(getItemNumber());
			}

		};
		listItem.addMouseMotionListener(listItemMouseAdapter);
		listItem.addMouseListener(listItemMouseAdapter);

		DefaultListModel listModelCtn = new DefaultListModel();
		listModelCtn.addElement(emptyCtnList);
		listSelectedCtn = new JList(listModelCtn);

		listItem.setPreferredSize(new Dimension(200, 250));
		listSelectedCtn.setPreferredSize(new Dimension(100, 250));
		listSelectedCtn.setDragEnabled(true);
		listSelectedCtn.setDropMode(DropMode.INSERT);
		// The selected-container list accepts drops from the tree but starts none, since its
		// handler creates no transferable.
		listSelectedCtn.setTransferHandler(new ListCtnTransferHandler());

		listSelectedCtn.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listSelectedCtn.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				// A double-click removes the container from the item; a single click shows that
				// pairing's stored values through refrechItemDetails.
				if (e.getClickCount() >= 2) {
					removeInListItemCtn();
				} else {
					refrechItemDetails(getItemNumber());
				}
			}

		});
	}

	/**
	 * Gets the rank of the item at the given index of the list.
	 */
	private int getItemNumber(int index) {
		// Strips itemLabel, used by replaceAll as a regular expression, from the row text and
		// parses the rest: row itemLabel+7 gives 7. Rows that leave no plain integer make the
		// parse fail and -1 is returned.
		int rnk = -1;
		if (index == -1 || index > listItem.getModel().getSize()) {
			return rnk;
		}
		String value = (String) listItem.getModel().getElementAt(index);
		value = value.replaceAll(itemLabel, "");
		try {
			rnk = new Integer(value).intValue();
		} catch (Exception e) {
		}

		return rnk;
	}

	/**
	 * Gets the rank of the selected item of a list.
	 */
	private int getItemNumber() {
		// Same parse on the first selected row; -1 when nothing is selected or the parse fails.
		if (listItem.getSelectedIndex() == -1) {

			return -1;
		}
		String value = (String) listItem.getSelectedValue();
		value = value.replaceAll(itemLabel, "");
		Integer index = new Integer(-1);
		try {
			index = new Integer(value);
		} catch (Exception e) {
		}
		return index.intValue();
	}

	/**
	 * Builds a tab per bill in bolMap order, each splitting that bill's container tabs from its
	 * item tabs with a one-pixel divider. It needs every bill of bolMap to have an entry in
	 * bolCtn, which holds once getJTree has run.
	 */
	private JTabbedPane initializeBolTabbedPane() {
		JTabbedPane bolTabbedPane = null;
		bolTabbedPane = new JTabbedPane();
		bolTabbedPane.setUI(new MyTabbedPaneUI());
		bolTabbedPane.setBackground(new Color(244, 244, 244));
		Iterator i = bolMap.keySet().iterator();

		for (; i.hasNext();) {
			String bolRef = (String) i.next();
			JScrollPane editorContainerScrollPane = new JScrollPane(initializeCtnTabbedPane(bolRef));
			editorContainerScrollPane.setForeground(new Color(0, 0, 51, 255));
			editorContainerScrollPane.setBackground(new Color(244, 244, 244));
			editorContainerScrollPane.setPreferredSize(new Dimension(350, 300));
			JScrollPane editorItemScrollPane = new JScrollPane(initializeItemTabbedPane(bolRef));
			editorItemScrollPane.setForeground(new Color(0, 0, 51, 255));
			editorItemScrollPane.setBackground(new Color(244, 244, 244));
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, editorContainerScrollPane,
					editorItemScrollPane);
			System.out.print("Size " + splitPane.getDividerSize());
			splitPane.setDividerSize(1);
			splitPane.setPreferredSize(new Dimension(350, 300));
			splitPane.setBackground(new Color(244, 244, 244));
			JPanel editorPanel = new JPanel();
			editorPanel.setLayout(new BorderLayout());
			editorPanel.add(splitPane, BorderLayout.CENTER);
			editorPanel.setForeground(new Color(0, 0, 51, 255));
			editorPanel.setBackground(new Color(244, 244, 244));
			bolTabbedPane.addTab(lng("Bol ref # ") + bolRef, editorPanel);
		}
		bolTabbedPane.setForeground(new Color(0, 0, 51, 255));
		bolTabbedPane.setBackground(new Color(244, 244, 244));
		bolTabbedPane.setBorder((Border) AWVisualTemplate.borders.get(6));

		return bolTabbedPane;
	}

	/**
	 * One bottom tab per container of the bill, each showing the container id.
	 */
	private JTabbedPane initializeCtnTabbedPane(String bolRef) {
		JTabbedPane ctnTabbedPane = null;
		ctnTabbedPane = new JTabbedPane();
		ctnTabbedPane.setUI(new MyTabbedPaneUI());
		ctnTabbedPane.setBackground(new Color(244, 244, 244));
		ctnTabbedPane.setTabPlacement(JTabbedPane.BOTTOM);

		HashMap<String, HashMap<String, Object>> ctn = bolCtn.get(bolRef);

		Iterator i = ctn.keySet().iterator();

		for (; i.hasNext();) {
			String ctnRef = (String) i.next();
			HashMap<String, Object> ctnInfo = ctn.get(ctnRef);

			JPanel editorPanel = new JPanel();
			editorPanel.setLayout(new BorderLayout());

			JLabel labIdt = new JLabel((String) ctnInfo.get("IDT"));
			editorPanel.add(labIdt, BorderLayout.CENTER);
			editorPanel.setBackground(new Color(244, 244, 244));
			editorPanel.setOpaque(true);
			ctnTabbedPane.addTab(lng("Ctn ref # ") + ctnRef, editorPanel);

		}

		ctnTabbedPane.setBorder((Border) AWVisualTemplate.borders.get(6));

		return ctnTabbedPane;
	}

	/**
	 * One bottom tab per item rank of the bill, titled with the rank.
	 */
	private JTabbedPane initializeItemTabbedPane(String bolRef) {
		JTabbedPane itemTabbedPane = null;
		itemTabbedPane = new JTabbedPane();
		itemTabbedPane.setUI(new MyTabbedPaneUI());
		itemTabbedPane.setBackground(new Color(244, 244, 244));
		itemTabbedPane.setTabPlacement(JTabbedPane.BOTTOM);

		HashMap<String, HashMap<String, Object>> ctn = bolCtn.get(bolRef);
		Collection<Integer> listItem = bolMap.get(bolRef);
		Iterator<Integer> i = listItem.iterator();

		for (; i.hasNext();) {
			int itemRnk = i.next().intValue();
			JPanel editorPanel = new JPanel();
			editorPanel.setLayout(new BorderLayout());

			JLabel labIdt = new JLabel("item");
			editorPanel.add(labIdt, BorderLayout.CENTER);
			editorPanel.setBackground(new Color(244, 244, 244));
			editorPanel.setOpaque(true);
			itemTabbedPane.addTab(itemRnk + "", editorPanel);

		}

		itemTabbedPane.setBorder((Border) AWVisualTemplate.borders.get(6));

		return itemTabbedPane;
	}

	// **************************************************************************************
	// **************************************************************************************
	// ************************** SAUVEGARDE DES CONTAINER **********************************
	// **************************************************************************************
	private void generateLine() {
		// Replaces every CTN line of the document with one line per item-container pairing held in
		// itemCtnMap.
		KNumberedSubDataSet ctn_sds = (KNumberedSubDataSet) set.ds("CTN");
		// Deleting from the last rank down keeps the ranks not yet visited valid whatever the
		// deletion does to the ranks after it.
		for (int i = ctn_sds.countDocuments(); i >= 1; i--) {
			KNumberedSubDocument sub_ctn = ctn_sds.at(i);
			ctn_sds.deleteDocument(sub_ctn);
		}
		Iterator<?> i = itemCtnMap.entrySet().iterator();
		for (; i.hasNext();) {
			Map.Entry<Integer, HashMap<String, HashMap<String, Object>>> me = (Map.Entry<Integer, HashMap<String, HashMap<String, Object>>>) i
					.next();
			Integer itemRnk = (Integer) me.getKey();
			HashMap<String, HashMap<String, Object>> ctnColl = (HashMap<String, HashMap<String, Object>>) me.getValue();
			Iterator<?> j = ctnColl.entrySet().iterator();
			for (; j.hasNext();) {
				// nouvelle ligne de container pour chaque item
				Map.Entry<String, HashMap<String, Object>> ctnme = (Map.Entry<String, HashMap<String, Object>>) j
						.next();
				String ctn = (String) ctnme.getKey();
				HashMap<String, Object> ctnItemInfo = (HashMap<String, Object>) ctnme.getValue();
				// count+1 addresses the rank just past the last line, where each new pairing is
				// written.
				int rnk_new = ctn_sds.countDocuments() + 1;
				KNumberedSubDataSet itmSds = (KNumberedSubDataSet) set.ds("ITM");
				DataSet itm_doc = itmSds.at(itemRnk).ds("normal");
				KNumberedSubDocument sub_ctn = ctn_sds.at(rnk_new);
				DataSet sub_doc = sub_ctn.ds("normal");
				sub_doc.ds("ITM").de("NBR").tryToSetContent(itemRnk);
				sub_doc.de("IDT").tryToSetContent(ctn);
				sub_doc.de("GDS").tryToSetContent(itm_doc.ds("GDS").de("DS3").getString(""));
				sub_doc.ds("PKG").de("TYP").tryToSetContent(itm_doc.ds("PCK").ds("TYP").de("COD").getString(""));
				sub_doc.ds("PKG").de("NBR").tryToSetContent(ctnItemInfo.get("NBR"));
				sub_doc.ds("PKG").de("WGT").tryToSetContent(ctnItemInfo.get("WGT"));
				String billRef = itm_doc.ds("LNK").de("TPT").getString("");
				// Container attributes are looked up under the item's bill, or under noBolLabel
				// for an unbilled item when there is no manifest reference, as initializeListBol
				// grouped the items.
				if (billRef.equals("") && set.ds("IDE").de("MAN").getString("").equals("")) {
					billRef = noBolLabel;
				}
				// recuperation du full
				HashMap<String, HashMap<String, Object>> ctnInformationMap = bolCtn.get(billRef);
				HashMap<String, Object> ctnInfo = ctnInformationMap.get(ctn);
				Object obj = ctnInfo.get("FUL");
				// With a manifest reference the stored full indicator is written as is. Without
				// one it is read as an index into the combo box model and the element there is
				// written, so a stored "2" writes the model's element at index 2; if that fails,
				// the catch writes the raw text.
				try {
					if (obj != null) {
						if (!set.ds("IDE").de("MAN").getString("").equals("")) {
							sub_doc.de("FUL").tryToSetContent((obj.toString()));
						} else {
							sub_doc.de("FUL").tryToSetContent(
									fld_labEmptFull.getModel().getElementAt(new Integer(obj.toString()).intValue()));
						}
					} else {
						sub_doc.de("FUL").tryToSetContent("");
					}
				} catch (Exception e) {
					sub_doc.de("FUL").tryToSetContent((obj.toString()));
				}
				// The empty weight is written only when present.
				obj = ctnInfo.get("WTC");

				if (obj != null) {
					sub_doc.de("WTC").tryToSetContent(obj);
				}
				// The container type follows the same rule as the full indicator.
				try {
					obj = ctnInfo.get("TYP");
					if (obj != null) {
						if (!set.ds("IDE").de("MAN").getString("").equals("")) {
							sub_doc.de("TYP").tryToSetContent((obj.toString()));
						} else {
							sub_doc.de("TYP").tryToSetContent(
									fld_labCtnType.getModel().getElementAt(new Integer(obj.toString()).intValue()));
						}
					}
				} catch (Exception e) {
					sub_doc.de("TYP").tryToSetContent((obj.toString()));
				}
			}
		}
	}

	/**
	 * Rebuilds itemCtnMap from the document's CTN lines as item rank to container id to the stored
	 * package count and weight. Lines with an item rank of 0 or less are ignored, and a repeated
	 * container id under one item keeps the later line.
	 */
	private void retrieveLine() {
		// Without a manifest reference, saved containers are put back under noBolLabel by copying
		// each line's id, type, full indicator and empty weight into the template fields and
		// calling createContainer, which skips lines with a blank id or type.
		boolean retrieveCtn = set.ds("IDE").de("MAN").getString("").equals("");
		// recuperation des containers deja saisis
		itemCtnMap = new HashMap<Integer, HashMap<String, HashMap<String, Object>>>();
		KNumberedSubDataSet ctn_sds = (KNumberedSubDataSet) set.ds("CTN");
		for (int i = 1; i <= ctn_sds.countDocuments(); i++) {
			KNumberedSubDocument sub_ctn = ctn_sds.at(i);
			DataSet sub_doc = sub_ctn.ds("normal");
			int itemRnk = sub_doc.ds("ITM").de("NBR").getInt(0);
			String ctn = sub_doc.de("IDT").getString("");
			if (itemRnk > 0) {
				if (itemCtnMap.containsKey(itemRnk)) {
					HashMap<String, HashMap<String, Object>> listSelectedCtn = itemCtnMap.get(itemRnk);
					HashMap<String, Object> ctnItemInfo = new HashMap<String, Object>();
					ctnItemInfo.put("NBR", sub_doc.ds("PKG").de("NBR").getContent());
					ctnItemInfo.put("WGT", sub_doc.ds("PKG").de("WGT").getContent());
					listSelectedCtn.put(ctn, ctnItemInfo);
					itemCtnMap.put(itemRnk, listSelectedCtn);
				} else {
					HashMap<String, HashMap<String, Object>> listSelectedCtn = new HashMap<String, HashMap<String, Object>>();
					HashMap<String, Object> ctnItemInfo = new HashMap<String, Object>();
					ctnItemInfo.put("NBR", sub_doc.ds("PKG").de("NBR").getContent());
					ctnItemInfo.put("WGT", sub_doc.ds("PKG").de("WGT").getContent());
					listSelectedCtn.put(ctn, ctnItemInfo);
					itemCtnMap.put(itemRnk, listSelectedCtn);
				}
				if (retrieveCtn) {
					set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT").tryToSetContent((ctn));
					set.ds("TEM").ds("CTN").ds("ITN_LST").de("TYP").tryToSetContent(sub_doc.de("TYP").getContent());
					set.ds("TEM").ds("CTN").ds("ITN_LST").de("FUL").tryToSetContent(sub_doc.de("FUL").getContent());
					set.ds("TEM").ds("CTN").ds("ITN_LST").de("WTC").tryToSetContent(sub_doc.de("WTC").getContent());
					this.createContainer();
				}
			}

		}
	}

	/**
	 * false clears and locks the four container template fields; true only unlocks them and keeps
	 * their values, so an update starts from the container shown by refrechCtnDetail.
	 */
	private void initFields(boolean enabled) {
		if (!enabled) {
			set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT").tryToSetContentNull();
			set.ds("TEM").ds("CTN").ds("ITN_LST").de("TYP").tryToSetContentNull();
			set.ds("TEM").ds("CTN").ds("ITN_LST").de("FUL").tryToSetContentNull();
			set.ds("TEM").ds("CTN").ds("ITN_LST").de("WTC").tryToSetContentNull();
		}
		set.ds("TEM").ds("CTN").ds("ITN_LST").de("IDT").setEnabled(enabled);
		set.ds("TEM").ds("CTN").ds("ITN_LST").de("TYP").setEnabled(enabled);
		set.ds("TEM").ds("CTN").ds("ITN_LST").de("FUL").setEnabled(enabled);
		set.ds("TEM").ds("CTN").ds("ITN_LST").de("WTC").setEnabled(enabled);
	}

	// -----------------------------------------------------------------------------------
	// CLASSES UTILISIE POUR LEs TREE
	// -----------------------------------------------------------------------------------
	public class ListTransferHandler extends TransferHandler {

		/**
		 * Accepts any drop whatever its data, and refuses clipboard pastes. The handler is shared
		 * by the tree and the item list: a drag carries the selected row or leaf text, and a drop
		 * adds the tree's current selection to the item under the drop point.
		 */
		public boolean canImport(TransferHandler.TransferSupport support) {
			if (!support.isDrop()) {
				return false;
			}
			return true;
		}

		public boolean importData(final TransferHandler.TransferSupport support) {
			boolean accept = false;
			if (canImport(support)) {
				try {
					Transferable t = support.getTransferable();
					// Foreign data without this flavor ends in the catch, which only prints the
					// trace.
					Object value = t.getTransferData(ListItemTransferable.LIST_ITEM_DATA_FLAVOR);
					if (value instanceof ListItem) {
						Component component = support.getComponent();
						if (component instanceof JList) {
							JList jlist = (JList) component;
							JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
							int index = dl.getIndex();
							// Selecting the row under the drop makes it the item that buttAddExec
							// adds to.
							if (index > -1) {
								jlist.setSelectedIndex(index);
							}
						}
						// What gets added is the tree's current selection, not the dragged text.
						buttAddExec();
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
			// The result stays false, and with exportDone empty the drag source is left as it is.
			return accept;
		}

		public int getSourceActions(JComponent c) {
			return TransferHandler.COPY_OR_MOVE;
		}

		/**
		 * Only a selected String row of a list or a selected tree leaf starts a drag; a bill node,
		 * the root or no selection yields null and no drag.
		 */
		protected Transferable createTransferable(JComponent c) {
			Transferable t = null;
			if (c instanceof JList) {
				JList list = (JList) c;
				Object value = list.getSelectedValue();
				if (value instanceof String) {
					t = new ListItemTransferable(new ListItem((String) value));
				}
			} else if (c instanceof JTree) {
				JTree jtree = (JTree) c;
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) jtree.getLastSelectedPathComponent();
				if (node == null) {
					return t;
				}
				String nodeInfo = (String) node.getUserObject();
				if (node.isLeaf()) {
					t = new ListItemTransferable(new ListItem(nodeInfo));

				}

			}

			return t;
		}

		protected void exportDone(JComponent source, Transferable data, int action) {
		}

	}

	/**
	 * Drop target of the selected-container list: a drop adds the tree selection to the selected
	 * item, and no drag can start from this list.
	 */
	public class ListCtnTransferHandler extends TransferHandler {

		public boolean canImport(TransferHandler.TransferSupport support) {
			if (!support.isDrop()) {
				return false;
			}
			return true;
		}

		public boolean importData(final TransferHandler.TransferSupport support) {
			boolean accept = false;
			if (canImport(support)) {
				try {
					Transferable t = support.getTransferable();
					Object value = t.getTransferData(ListItemTransferable.LIST_ITEM_DATA_FLAVOR);
					if (value instanceof ListItem) {
						buttAddExec();
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
			return accept;
		}

		public int getSourceActions(JComponent c) {
			return TransferHandler.COPY_OR_MOVE;
		}

		protected Transferable createTransferable(JComponent c) {
			Transferable t = null;
			return t;
		}

		protected void exportDone(JComponent source, Transferable data, int action) {
		}

	}

	/**
	 * Carries the text of a dragged row or leaf; toString returns that text.
	 */
	public static class ListItem {
		private String text;

		public ListItem(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		@Override
		public String toString() {
			return getText();
		}

	}

	public static class ListItemTransferable implements Transferable {

		/**
		 * The single flavor both handlers read, with ListItem as its representation class.
		 */
		public static final DataFlavor LIST_ITEM_DATA_FLAVOR = new DataFlavor(ListItem.class, "java/ListItem");

		private ListItem listItem;

		public ListItemTransferable(ListItem listItem) {
			this.listItem = listItem;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { LIST_ITEM_DATA_FLAVOR };

		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(LIST_ITEM_DATA_FLAVOR);
		}

		/**
		 * Returns the wrapped item whatever flavor is asked for.
		 */
		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			return listItem;
		}

	}

	/**
	 * With a historized table the model is a table view from the factory; without one the box
	 * holds a single entry, the field's current content or the translated n/a. When the lookup has
	 * more than one entry and a table exists, the popup also becomes a table view sized to the
	 * lookup's width.
	 */
	private void setComboBoxModel(KComboBox comboBox, DataField data, HistorizedModelDelegator historize,
			KLookupModel lookupModel) {
		if (lookupModel.size() > 1) {
			if (historize == null) {
				String[] str = new String[1];
				if (data.getContent() != null) {
					str[0] = (data.getContent().toString());
				} else {
					str[0] = (lng("n/a"));
				}
				ComboBoxModel model = new DefaultComboBoxModel(str);
				comboBox.setModel(model);
			} else {
				ComboBoxModel model = ComboBoxTableViewModelFactory.getViewModel(historize, lookupModel);
				comboBox.setModel(model);
				comboBox.setPreferredPopupSize(new Dimension(lookupModel.getWidth(), 100));
				// Each lookup index is treated as a column whose width range is set to exactly its
				// column width.
				for (int i = 0; i < lookupModel.size(); i++) {
					comboBox.setRangeAt(i, lookupModel.getColWidth(i), lookupModel.getColWidth(i));
				}
				comboBox.setTableViewInPopup(true);
			}
		} else {
			if (historize == null) {
				String[] str = new String[1];
				if (data.getContent() != null) {
					str[0] = (data.getContent().toString());
				} else {
					str[0] = (lng("n/a"));
				}
				comboBox.setModel(new DefaultComboBoxModel(str));
			} else {
				ComboBoxModel model = ComboBoxTableViewModelFactory.getViewModel(historize, lookupModel);
				comboBox.setModel(model);
			}
		}
	}
}
