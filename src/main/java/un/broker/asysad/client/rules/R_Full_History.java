/*
 * Shows a declaration's history as a table and lets the user open one listed version of it. apply
 * copies the YER, CUO, DEC and NBR keys from the declaration into a key set and sends it through
 * middle event 3055. It passes the returned rows to a non-modal StatusDialog. In the dialog,
 * selecting a row whose first column is "Yes" enables View. View reuses the same keys, adds that
 * row's tenth column as NUM and a login name, and fires a "View" StartOperationEvent. For a
 * PrepareDocumentToSendEvent the declaration is the finder's selected document and the event's
 * document makes the calls; otherwise the event source does both.
 */
package un.broker.asysad.client.rules;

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
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.StartOperationEvent;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KPanel;

import un.broker.asysad.D_asysad;

public class R_Full_History extends Rule {

  public void apply(KernelEvent e) {
    DataSet sad = null;
    PrepareDocumentToSendEvent ev = null;
    // A PrepareDocumentToSendEvent is handled only for operation 310; any other operation returns
    // before a server call is made. Every other event type is cast to D_asysad, so its source must
    // be one.
    if (e instanceof PrepareDocumentToSendEvent) {
      ev = (PrepareDocumentToSendEvent) e;
      int op = ev.getOperation().getID();
      if( op != 310 )
          return;
      sad = ev.getFinderSelectedDocument();
    } else {
      sad = (D_asysad) e.getSource();
    }

    // Same key layout that viewDeclaration later copies into its own key set, so the two requests
    // name the declaration identically.
    DataSet source = new DataSet();
    source.add("YER");
    source.de("YER").copyFrom(sad.ds("DEC").ds("REF").de("YER"));
    source.add("CUO");
    source.de("CUO").copyFrom(sad.ds("IDE").ds("CUO").de("COD"));
    source.add("DEC");
    source.de("DEC").copyFrom(sad.ds("DEC").de("COD"));
    source.add("NBR");
    source.de("NBR").copyFrom(sad.ds("DEC").ds("REF").de("NBR"));

    // The call runs on the event's document in the finder case, because there sad is only a
    // selected DataSet and not a D_asysad.
    TransactionEvent te = null;
    if( e instanceof PrepareDocumentToSendEvent )
      te = ev.getDocument().applyMiddleEvent(3055, source);
    else
      te = ((D_asysad)sad).applyMiddleEvent(3055, source);

    // A server exception, a null result or a result without a "table" element all end in one error
    // attached to the NBR element; no dialog is opened.
    if (te.getException() != null || te.getResult() == null || te.getResult().de("table") == null) {
      setError(sad.ds("DEC").ds("REF").de("NBR"), lng("Server exception problem"), e);
    } else {
      DataSet result = te.getResult();

      // Each inner array is one table row whose cells follow createColumnNames. selectedRowChanged
      // reads cell 0 and viewDeclaration reads cell 9, so rows need at least ten cells.
      Object[][] rows = (Object[][]) (result.de("table").getContent());

      DataSet tmpSource = source;
      DataSet tmpSad = sad;
      KernelEvent tmpEvent = e;
      // The dialog makes itself visible in its constructor, so no reference to it is kept here.
      new StatusDialog(rows, tmpSource, tmpSad, tmpEvent);
    }
  }

  class StatusDialog extends JDialog {
    private transient JTable table = null;
    private transient DefaultTableModel model = null;
    private transient KButton buttonView = null;
    private transient DataSet source = null;
    private transient DataSet sad = null;
    private transient KernelEvent e = null;

    /**
     * Keeps the key set, declaration and triggering event so View can rebuild the request and fire
     * on the same document.
     */
    StatusDialog (Object[][] data, DataSet source, DataSet sad, KernelEvent e) {
      super(DesktopMain.sharedInstance());

      this.source = source;
      this.sad = sad;
      this.e = e;

      // Non-modal, so setVisible in the constructor returns right away and apply finishes while
      // the dialog stays open.
      setModal(false);
      setTitle(lng("Declaration full history"));

      JPanel contentPanel = createContentPanel();
      getContentPane().add(contentPanel, "Center");
      contentPanel.add(createStatusPanel(data), "Center");
      contentPanel.add(createButtonPanel(), "South");

      //Size it to its contents
      pack();

      //Center it
      Dimension dimension = this.getSize();
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension screenSize = toolkit.getScreenSize();
      // Example: a 1920×1080 screen and a 520×260 packed dialog give the location (700, 410).
      this.setLocation((screenSize.width - dimension.width) / 2, (screenSize.height - dimension.height) / 2);

      this.setVisible(true);
    }

    /**
     * Ten headers; index 0 is the column tested for "Yes" and index 9 supplies the NUM key.
     */
    private Object[] createColumnNames() {
      Object[] columnNames = new Object[10];
      columnNames[0] = lng("Modified");
      columnNames[1] = lng("Indicator");
      columnNames[2] = lng("Status");
      columnNames[3] = lng("Operation");
      columnNames[4] = lng("Date");
      columnNames[5] = lng("Time");
      columnNames[6] = lng("Section");
      columnNames[7] = lng("Examiner");
      columnNames[8] = lng("Chief examiner");
      columnNames[9] = lng("Version");

      return columnNames;
    }

    private JPanel createContentPanel() {
      KPanel contentPane = new KPanel();
      contentPane.setLayout(null);
      contentPane.setBackgroundImage(IconResourcer.getIcon("img/BG_Finder.gif"), 3);
      contentPane.setOpaque(false);
      contentPane.setBackground(Color.red);
      contentPane.setBackgroundFilter(new Color(204, 204, 204, 255), false);
      contentPane.setBackgroundGradientFilter(
          0,
          0,
          new Color(255, 255, 255, 0),
          0,
          60,
          new Color(175, 171, 205, 255),
          1);
      // The null layout set earlier is replaced here. The constructor adds children with "Center"
      // and "South", which relies on this BorderLayout.
      contentPane.setLayout(new BorderLayout());

      return contentPane;
    }

    private JScrollPane createStatusPanel(Object[][] data) {
      model = new DefaultTableModel((Object[][]) data,
                                    createColumnNames());
      // Every cell is read-only, so the values read back from the model are always the server's.
      table = new JTable(model) {
        @Override
        public boolean isCellEditable(int row, int column) {
          return false;
        }
      };
      table.setOpaque(false);
      // With single selection, getMinSelectionIndex below is the only selected row.
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      //Ask to be notified of selection changes.
      ListSelectionModel selectionModel = table.getSelectionModel();
      selectionModel.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          //Ignore extra messages.
          if (e.getValueIsAdjusting())
            return;

          // An empty selection is passed on as -1, which disables View.
          ListSelectionModel lsm = (ListSelectionModel) e.getSource();
          if (lsm.isSelectionEmpty()) {
            selectedRowChanged(-1);
          } else {
            int selectedRow = lsm.getMinSelectionIndex();
            selectedRowChanged(selectedRow);
          }
        }
      });
      JScrollPane statusPanel = new JScrollPane(table);

      statusPanel.setOpaque(false);
      statusPanel.getViewport().setOpaque(false);
      statusPanel.setPreferredSize(new Dimension(500, 200));

      return statusPanel;
    }

    private JPanel createButtonPanel() {
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout());
      buttonPanel.setOpaque(false);

      //ViewButton
      buttonPanel.add(buttonView = new KButton("View") {
        public void actionPerformed() {
          viewDeclaration(source, sad, e);
        }
      });

      //Ok button
      buttonPanel.add(new KButton("OK") {
        public void actionPerformed() {
          dispose();
        }
      });

      return buttonPanel;
    }

    private void selectedRowChanged(int row) {
      // Only an exact "Yes" in column 0 enables View. A null cell or any other text disables it,
      // since "Yes".equals(null) is false.
      if (row >= 0 && "Yes".equals(model.getValueAt(row, 0))) {
        buttonView.setEnabled(true);
      } else {
        buttonView.setEnabled(false);
      }
    }

    private void viewDeclaration(DataSet source, DataSet sad, KernelEvent e) {
      DataSet keys = new DataSet("keys");

      keys.add("YER");
      keys.de("YER").copyFrom(source.de("YER"));

      keys.add("CUO");
      keys.de("CUO").copyFrom(source.de("CUO"));

      keys.add("DEC");
      keys.de("DEC").copyFrom(source.de("DEC"));

      keys.add("NBR");
      keys.de("NBR").copyFrom(source.de("NBR"));

      // getSelectedRow gives -1 when nothing is selected, and Math.max turns that into row 0.
      // Example: no selection reads the version from the first row.
      String s = (String) model.getValueAt(Math.max(table.getSelectedRow(), 0), 9);
      System.out.println("s " + s);
      keys.add("NUM");
      keys.de("NUM").setString(s);

      TransactionEvent te = null;
      DataSet login = null;
      // Only the direct-document path asks the server for a login name, with middle event 3049 and
      // an empty result check left to the caller.
      if( !(e instanceof PrepareDocumentToSendEvent) ) {
        te = ((D_asysad) sad).applyMiddleEvent(3049, keys);
        login = te.getResult();
      }

      // The finder path uses a fixed login name instead of one fetched from the server.
      if( e instanceof PrepareDocumentToSendEvent )
        keys.add("LOGIN_NAME", "all@aw");
      else
        keys.add("LOGIN_NAME", login.de("LOGIN_NAME").getString(""));

      // The StartOperationEvent is fired on the same document that made the server calls in apply.
      if( e instanceof PrepareDocumentToSendEvent ) {
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
        KernelEvent evt = new StartOperationEvent("un.asybrk B_asysad_NonGCF",
                                                  ev.getDocument(),
                                                  "View",
                                                  keys);
        ev.getDocument().fire(evt);
      } else {
        KernelEvent evt = new StartOperationEvent("un.asybrk B_asysad_NonGCF",
                                                  sad,
                                                  "View",
                                                  keys);
        sad.fire(evt);
      }
    }
  }

  /**
   * Looks up the tag in the "un.asybrk" message set through IntlObj.
   */
  private static String lng(String tag) {
    return IntlObj.createMessage("un.asybrk",tag);
  }

};
