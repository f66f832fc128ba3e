/*
 * Lets a user choose a new section, chief examiner and examiner for a selected declaration when
 * operation 356 is about to be sent. apply first refuses unselected or green declarations and
 * calls checkRights, then builds a dialog with paintPanel, whose section list comes from server
 * event 3079. Choosing a section runs actionPerformed, which loads that section's examiners
 * through event 3080 into the two examiner combo boxes kept in fields. On OK the three choices,
 * with placeholders for blanks, are written to the outgoing result; a refusal or a cancel consumes
 * the event.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.IconResourcer;
import so.swing.KComboBox;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * The rule registers itself as the section combo box's action listener, so one instance keeps the
 * dialog widgets between paintPanel and actionPerformed.
 */
public class R_ManuelExaminerAssignment extends Rule implements ActionListener
{
	private D_asysad doc;
	/**
	 * These combo boxes are rebuilt on each paintPanel call and read back in apply once the dialog
	 * closes.
	 */
	private KComboBox chf_examiner;
	private KComboBox examiner;
	private KComboBox section;
	private JPanel viewPanel;

	public R_ManuelExaminerAssignment(D_asysad doc)
	{
		super();
		this.doc = doc;
	}

	/*****************/
	/* Rule's method */
	/*****************/
	public void apply( KernelEvent e )
	{
		// The cast is unchecked, so this rule must only receive document-send preparation events.
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e ;

		int op = ev.getOperation().getID();
		// Any operation other than 356 passes through untouched.
		if (op != 356)
			return;

		// An empty colour indicator means the declaration has not yet been through selection.
		if (doc.ds("PTY").ds("COL").de("IND").getString("").trim().equals("")) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("The declaration has not been selected"));
			e.consume();
			return;
		}

		// Indicator "0" denotes green, which this rule refuses.
		if (doc.ds("PTY").ds("COL").de("IND").getString("").trim().equals("0")) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("The declaration has been selected green, Re-reoute to Red or Yellow first."));
			e.consume();
			return;
		}
		// Check for the user's right 
		if (checkRights(e) == -1)
			return;


		// Initialize the panel to show
		paintPanel(e);

		// Ask the user for the new assignment
		int response = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), viewPanel,
				lng("Manual Section/Examiners Assignment"), KOptionPane.OK_CANCEL_OPTION,
				KOptionPane.ERROR_MESSAGE, IconResourcer.getLngIcon("img/Btn_Manual_Assignment.gif"));
		// Cancelling or closing the dialog stops the send by consuming the event.
		if (response != KOptionPane.OK_OPTION)
		{
			e.consume();
			return;
		}

		String chief_exa = (String) chf_examiner.getSelectedItem();
		String  exa = (String) examiner.getSelectedItem();
		String sect_ = (String) section.getSelectedItem();

		// Blank choices are sent as placeholders; for example, an untouched section list gives "No
		// section".
		if (chief_exa == null || "".equals(chief_exa))
			chief_exa = "No examiner";
		
		if (exa == null || "".equals(exa))
			exa = "No examiner";
		
		if ((sect_ == null) || ("".equals(sect_)))
			sect_ = "No section";

		// The three values are stored under MANUAL_ASSIGNMENT in the event result.
		ev.getResult().seg("MANUAL_ASSIGNMENT").add("CEX").tryToSetContent(chief_exa);
		ev.getResult().ds("MANUAL_ASSIGNMENT").add("EXA").tryToSetContent(exa);
		ev.getResult().ds("MANUAL_ASSIGNMENT").add("SEC").tryToSetContent(sect_);
	}

	/**
	 * Returns 0 when the user may reassign, and -1 after showing the reason and consuming the
	 * event. The rule applied comes from Client.ERrt for flow 0 and from Client.IRrt for any other
	 * flow.
	 */
	public int checkRights(KernelEvent e)
	{
		String username = DesktopMain.getUserName();
		String man_im = GlobalConfigUtilities.getProperty(doc, "Client.IRrt");
		String man_ex = GlobalConfigUtilities.getProperty(doc, "Client.ERrt");

		int typ = sadUtil.getSADFlow(doc);
		String prop = (typ == 0) ? man_ex : man_im;
		String  examiner = doc.ds("EXA").de("EXA").getString("");
		String chf_examiner = doc.ds("EXA").de("CEX").getString("");
		boolean exa_empty =examiner.equals("") || examiner.equals("No examiner");
		boolean chf_exa_empty = chf_examiner.equals("") || chf_examiner.equals("No examiner");

		// With neither an examiner nor a chief examiner assigned, anyone may reassign, whatever
		// the property says.
		if(exa_empty&&chf_exa_empty)
			return 0;

		String msg = "";

		// Property values: 3 lets anyone through; 0 requires the assigned examiner; 1 the examiner
		// or the chief examiner; 2 the assigned chief examiner; 4 the examiner or any chief
		// examiner of the office.
		if (prop.equals("3"))
			return 0;
		// With "0" and no examiner set, the check passes even when a chief examiner is set.
		if (prop.equals("0") && !examiner.equals(username)&&!exa_empty)
			msg = lng("Only the examiner can do the manual assignment");
		// For example, with "1", examiner A and chief examiner B, user B is allowed at once while
		// user C gets the message.
		if (prop.equals("1")){
			if(examiner.equals(username)||chf_examiner.equals(username)){
				return 0;
			}else{
				msg = lng("Only the examiner or the chief examiner can do the manual assignment");
			}
		}

		// This branch is reached only when a chief examiner is set and is not the user, so it
		// always sets the message.
		if (prop.equals("2") && !chf_examiner.equals(username)&&!chf_exa_empty){
			if(chf_exa_empty){
				return 0;
			}else{
				msg = lng("Only the chief examiner can do the manual assignment");
			}
		}
		if (prop.equals("4"))
		{
			TransactionEvent te = null;
			DataSet result = null;
			DataSet source = new DataSet();
			source.add("CUO").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContentString());
			// Server event 101226 receives the office code and returns that office's chief
			// examiners under CHF; a failed call leaves result null and blocks the user.
			te = doc.applyMiddleEvent(101226, source);
			if ((te.getException() == null) && (te.getResult() != null))
				result =  te.getResult();

			if (result == null)
				msg = lng("System error: Server exception in rule un.broker.asysad.client.rules.R_ManuelExaminerAssignment");
			else
			{
				ArrayList<String> all_chf = (ArrayList<String>) result.de("CHF").getContent();
				if (!all_chf.contains(username)&&!examiner.equals(username))
					msg = lng("Only active examiner or all chief examiners of " + doc.ds("IDE").ds("CUO").de("NAM").getContentString()+ " can do this manual assignment");
			}
		}

		// Any message set above means the user is refused.
		if (!msg.equals(""))
		{
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg);
			e.consume();
			return -1;
		}

		return 0;
	}

	/**
	 * Builds viewPanel as a 6 by 3 grid of current assignments, spacer rows and the new-choice
	 * combo boxes, and wires the section box to actionPerformed.
	 */
	@SuppressWarnings({ "serial"})
	public void paintPanel( KernelEvent e )
	{

		GridLayout grid = new GridLayout(6,3);
		viewPanel = new JPanel (grid)
		{
			public void paintComponent(Graphics g)
			{
				// The background image path goes through lng and is looked up again on every
				// repaint.
				ImageIcon img = IconResourcer.getIcon(lng("img/Bg_ManualAssignment.png"));
				super.paintComponent(g);
				if (img != null)
				{
					img.paintIcon(this, g, 0, 0);
				}
			}
		};
		viewPanel.setPreferredSize(new Dimension(750,166));
		JLabel labcur = new JLabel("  " + lng("Current Section/Examiners :"));
		labcur.setFont(new Font("Arial", Font.BOLD, 11));
		labcur.setForeground(new Color(0, 91, 57));
		labcur.setHorizontalAlignment(SwingConstants.LEFT);
		labcur.setHorizontalTextPosition(SwingConstants.LEFT);

		FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
		fl.setHgap(15);

		JPanel lab_fld = new JPanel(fl);
		lab_fld.setOpaque(false);
		JLabel labfld = new JLabel(lng("Section") + " :");
		labfld.setForeground(new Color(0, 91, 57));
		lab_fld.add(labfld);
		JLabel lab_sec = new JLabel(doc.ds("EXA").de("SEC").getString(""));
		lab_sec.setForeground(new Color(0, 91, 57));
		lab_fld.add(lab_sec);

		JPanel lab_fld3 = new JPanel(fl);
		lab_fld3.setOpaque(false);
		JLabel labfld3 = new JLabel(lng("Chief Examiner") + " :");
		labfld3.setForeground(new Color(0, 91, 57));
		lab_fld3.add(labfld3);
		JLabel lab_cex = new JLabel(doc.ds("EXA").de("CEX").getString(""));
		lab_cex.setForeground(new Color(0, 91, 57));
		lab_fld3.add(lab_cex);

		JPanel lab_fld2 = new JPanel(fl);
		lab_fld2.setOpaque(false);
		JLabel labfld2 = new JLabel(lng("Examiner") + " :");
		labfld2.setForeground(new Color(0, 91, 57));
		lab_fld2.add(labfld2);
		JLabel lab_exa = new JLabel(doc.ds("EXA").de("EXA").getString(""));
		lab_exa.setForeground(new Color(0, 91, 57));
		lab_fld2.add(lab_exa);

		JLabel labnext = new JLabel("  " + lng("New Section/Examiners") + " :");
		labnext.setFont(new Font("Arial", Font.BOLD, 11));
		labnext.setForeground(new Color(0, 91, 57));


		labnext.setHorizontalAlignment(SwingConstants.LEFT);
		labnext.setHorizontalTextPosition(SwingConstants.LEFT);
		JPanel lab = new JPanel(fl);
		lab.setOpaque(false);
		JLabel lab_ = new JLabel(lng("Section") + " :");
		lab_.setForeground(new Color(0, 91, 57));
		lab.add(lab_);

		JPanel lab2 = new JPanel(fl);
		lab2.setOpaque(false);
		JLabel lab_2 = new JLabel(lng("Chief Examiner :"));
		lab_2.setForeground(new Color(0, 91, 57));
		lab2.add(lab_2);

		JPanel lab3 = new JPanel(fl);
		lab3.setOpaque(false);
		JLabel lab_3 = new JLabel(lng("Examiner :"));
		lab_3.setForeground(new Color(0, 91, 57));
		lab3.add(lab_3);

		int typ = sadUtil.getSADFlow(doc);
		DataSet source = new DataSet();
		source.add("TYP").tryToSetContent(typ);
		source.seg("CUO").add("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
		// Event 3079 takes the SAD flow and the office code, and returns the section names under
		// LST.
		TransactionEvent te = doc.applyMiddleEvent(3079, source);
		String [] sections_tab = null;
		// On failure an error is set on the EXA section field and sections_tab stays null.
		if ((te.getException() != null) || (te.getResult() == null)){
			setError(doc.ds("EXA").de("SEC"),
					lng("System error: Server exception in rule un.broker.asysad.client.rules.R_ManuelExaminerAssignment"), e);
		}
		else{
			DataSet result = te.getResult();
			sections_tab = (String[]) result.ds("LST").de("LST").getContent();
		}

		section = new KComboBox(sections_tab);
		section.setBackground(Color.WHITE);
		section.setForeground(new Color(0, 91, 57));
		section.setVisible(true);

		// Changing the section fills the examiner boxes in actionPerformed.
		section.addActionListener(this);
		section.setOpaque(false);
		lab.add(section);
		lab.add(new JLabel(""));

		chf_examiner = new KComboBox(new String[] {""});
		chf_examiner.setBackground(Color.WHITE);
		chf_examiner.setForeground(new Color(0, 91, 57));
		chf_examiner.setSize(160, 20);

		lab2.add(chf_examiner);

		examiner = new KComboBox( new String[] {""});
		examiner.setBackground(Color.WHITE);
		examiner.setForeground(new Color(0, 91, 57));
		examiner.setSize(160, 20);
		
		lab3.add(examiner);

		// Spacer labels of this width make up the third grid row.
		String grid_length = "                            ";

		// Cells fill the grid three per row: heading, current values, spacers, blanks, heading,
		// then the new choices.
		viewPanel.add(labcur);
		viewPanel.add(new JLabel("")); viewPanel.add(new JLabel(""));
		viewPanel.add(lab_fld);
		viewPanel.add(lab_fld3);
		viewPanel.add(lab_fld2);


		viewPanel.add( new JLabel(grid_length));
		viewPanel.add( new JLabel(grid_length));
		viewPanel.add( new JLabel(grid_length));

		viewPanel.add(new JLabel(""));viewPanel.add(new JLabel(""));
		viewPanel.add(new JLabel(""));

		viewPanel.add(labnext);
		viewPanel.add(new JLabel("")); viewPanel.add(new JLabel(""));
		viewPanel.add(lab);
		viewPanel.add(lab2);
		viewPanel.add(lab3);

		// Both examiner boxes start disabled on "No examiner" until a section is chosen.
		examiner.insertItemAt("No examiner", 0);
		chf_examiner.insertItemAt("No examiner", 0);

		examiner.setSelectedIndex(0);
		chf_examiner.setSelectedIndex(0);
		examiner.setEnabled(false);
		chf_examiner.setEnabled(false);
	}


	/**
	 * Empty selections are ignored, and "No section" resets both boxes to the disabled
	 * placeholder.
	 */
	public void actionPerformed(ActionEvent e)
	{
		KComboBox cb = (KComboBox)e.getSource();
		String section = (String)cb.getSelectedItem();
		if ((section == null) || (section.equals("")))
			return;

		if ("No section".equals(section)){
			examiner.removeAllItems();
			chf_examiner.removeAllItems();
			examiner.insertItemAt("No examiner", 0);
			chf_examiner.insertItemAt("No examiner", 0);
			examiner.setSelectedIndex(0);
			chf_examiner.setSelectedIndex(0);
			examiner.setEnabled(false);
			chf_examiner.setEnabled(false);
			return;
		}
		examiner.setEnabled(true);
		chf_examiner.setEnabled(true);
		DataSet source = new  DataSet();
		source.seg("CUO").add("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
		source.add("SEC").tryToSetContent(section);

		// Event 3080 returns the section's chief examiners under LST.CEX and its examiners under
		// LST.EXA, and both boxes are refilled with those lists in the order received.
		TransactionEvent te = doc.applyMiddleEvent(3080, source);
		String [] examiners_tab = null;
		String [] chief_examiners_tab = null;
		// If the call fails, the boxes stay enabled but keep their previous contents.
		if ((te.getException() == null) && (te.getResult() != null))
		{
			DataSet result = te.getResult();
			chief_examiners_tab = (String[]) result.ds("LST").de("CEX").getContent();
			examiners_tab = (String[]) result.ds("LST").de("EXA").getContent();
			examiner.removeAllItems();
			chf_examiner.removeAllItems();
			for(int i = 0; i < examiners_tab.length; i++){
				examiner.insertItemAt(examiners_tab[i],i);
			}
			for(int i = 0; i < chief_examiners_tab.length; i++){
				chf_examiner.insertItemAt(chief_examiners_tab[i],i);
			}
			examiner.repaint();
			chf_examiner.repaint();
		}
	}
	/**
	 * Looks up the text in the un.asybrk message set through IntlObj.
	 */
	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}

}
