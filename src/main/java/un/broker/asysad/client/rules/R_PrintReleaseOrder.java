/*
 * Guards the release-order operation and then shows a summary of the declaration. For operation
 * 354 it runs its checks in a fixed order: a server check on other administrations' lanes, an
 * optional post-entry payment check, a server call whose flags are copied onto the document, a
 * lane-indicator check and an optional payment check. Any failing check shows a message and
 * consumes the event, which skips every later step. When all pass, it builds a two-column panel of
 * labels from document fields, shows it, then fires kernel event 1123 on the document.
 */
package un.broker.asysad.client.rules;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.sharedUtils.ServerDate;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Checks the declaration before the release order operation and displays the
 * release order general information.
 */
public class R_PrintReleaseOrder extends Rule {

	@Override
	public void apply(KernelEvent e) {
		// The cast through Object lets the generic KernelEvent be cast to the prepare-to-send
		// type; any other event type throws ClassCastException here.
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) (Object) e;
		final int op = ev.getOperation().getID();

		// Any other operation returns at once, so the rule has no effect outside operation 354.
		if (op != 354) {
			return;
		}

		D_asysad doc = (D_asysad) ev.getDocument();
		// The event source, not the document, is what middle event 330 is run against below.
		DataSet source = (DataSet) e.getSource();

		// Release is refused while other administrations have not cleared their selectivity lanes
		TransactionEvent te1 = doc.applyMiddleEvent(20256, doc);
		// If the server call raised an exception this check is skipped and the release goes on
		// rather than being blocked; the same holds for the post-entry check.
		if (te1.getException() == null) {
			DataSet result = te1.getResult();
			// A missing ERR flag counts as false, so only an explicit true result blocks.
			if (result.de("ERR").getBoolean(false)) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("Operation not permitted. Some administrations selectivity lanes are not green"),
						"Other administration release pending", javax.swing.JOptionPane.ERROR_MESSAGE);
				// Consuming the event stops the pending operation; the return keeps the later
				// checks and the dialog from running.
				e.consume();
				return;
			}
		}

		// Optionally block the release while post entry payments are pending
		if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.asysad.releaseOrder.postEntryPayBlock"))) {
			// Runs only when the property is exactly "Y"; any other value, or none, skips the
			// post-entry check.
			TransactionEvent te2 = doc.applyMiddleEvent(20257, doc);
			if (te2.getException() == null) {
				BigDecimal amtTBP = BigDecimal.ZERO;
				DataSet result2 = te2.getResult();
				// NBR of zero or missing (default 0) lets the release proceed; NBR 1 gives " post
				// entry" and NBR 3 gives " post entries" in the message.
				if (result2.de("NBR").getInt(0) > 0) {
					amtTBP = result2.de("AMT").getBigDecimal();
					String str = result2.de("NBR").getInt(0) == 1 ? " post entry" : " post entries";
					// The last two characters of the LST content are cut off before it is appended
					// under the message.
					String sadLst = result2.de("LST").getContentString();
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
							lng("Release has been blocked due to " + result2.de("NBR").getInt() + str
									+ " pending payment as listed below, totaling $" + amtTBP
									+ ". Please advise importer to settle payments.\n"
									+ sadLst.substring(0, sadLst.length() - 2)),
							"Post entry payment pending", javax.swing.JOptionPane.ERROR_MESSAGE);
					e.consume();
					return;
				}
			}
		}

		// The flags are copied onto the document only when this call returns a result and no
		// exception; otherwise FLGSELAFTASS and FLGGSEL keep their current values.
		TransactionEvent te = doc.applyMiddleEvent(330, source);

		boolean flgSelectivityAfterAssessment = false;
		if (te.getException() == null && te.getResult() != null) {
			flgSelectivityAfterAssessment = te.getResult().de("FLGSELAFTASS").getBoolean();
			doc.de("FLGSELAFTASS").tryToSetContent(flgSelectivityAfterAssessment);
			doc.de("FLGGSEL").tryToSetContent(te.getResult().de("FLGGSEL").getBoolean());
		}

		// The trimmed lane indicator must be "0", "1", "9" or blank; any other value, such as "2",
		// blocks the operation.
		if (!doc.ds("PTY").ds("COL").de("IND").getString("").trim().equals("0")
				&& !doc.ds("PTY").ds("COL").de("IND").getString("").trim().equals("1")
				&& !doc.ds("PTY").ds("COL").de("IND").getString("").trim().equals("9")
				&& !doc.ds("PTY").ds("COL").de("IND").getString("").trim().equals("")) {
			String message =  lng("You are not allowed to perform this operation!")+ "\n" + 
                    lng("The declaration needs to be in Green or Blue lane.");
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
			e.consume();
			return;
		}

		/*
		 * Perform check on client side. Operation can only be
		 * performed if declaration has been fully paid.
		 */
		if ("true".equals(GlobalConfigUtilities.getProperty(doc, "Client.Rel"))) {
			// Blocks only when all hold: no receipt number, a non-blank amount to be paid that
			// does not start with "-" and parses to non-zero, and no account; "150.00" with empty
			// receipt and account blocks, while "0.00" or "-5" passes.
			if (doc.ds("IDE").ds("RCP").de("NBR").getString("").trim().equals("")
					&& !doc.ds("FIN").ds("AMT").de("TBP").getString("").trim().equals("")
					&& !"-".equals(doc.ds("FIN").ds("AMT").de("TBP").getString("").substring(0, 1))
					&& Double.parseDouble(doc.ds("FIN").ds("AMT").de("TBP").getString("")) != 0.0d
					&& doc.ds("FIN").de("ACC").getString("").trim().equals("")) {

				String message =  lng("You are not allowed to perform this operation!")+ "\n" +
                        lng("The declaration has to be paid.");
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
				e.consume();
				return;

			}
		}

		// Get display informations form document
		GridBagLayout gridbag = new GridBagLayout();
		JPanel addPanel = new JPanel(gridbag);
		addPanel.setSize(600, 500);
		// One constraints object is reused for every label; each row sets gridy, puts the caption
		// at gridx 0 and the value at gridx 1, and setConstraints stores a copy, so later changes
		// to c do not move earlier labels.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.WEST;

		c.gridy = 0;
		c.gridx = 0;

		JLabel label0a = new JLabel(lng("Office"), javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label0a, c);

		c.gridx = 1;
		String offKeys = doc.ds("IDE").ds("CUO").de("COD").getString("").trim() + "    " +
		doc.ds("IDE").ds("CUO").de("NAM").getString("").trim();
		JLabel label0b = new JLabel( offKeys , javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label0b, c);

		addPanel.add(label0a);
		addPanel.add(label0b);

		// Each new row moves one grid row down.
		c.gridy = c.gridy + 1;

		c.gridx = 0;

		JLabel label0c = new JLabel(lng("Declaration Type"), javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label0c, c);

		c.gridx = 1;
		String sadKeys = doc.ds("IDE").ds("TYP").de("SAD").getString("").trim() + "  " +
		doc.ds("IDE").ds("TYP").de("PRC").getString("").trim();
		JLabel label0d = new JLabel(sadKeys , javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label0d, c);
		
		addPanel.add(label0c);
		addPanel.add(label0d);
		
		c.gridy = c.gridy + 1;

		c.gridx = 0;

		JLabel label1a = new JLabel(lng("Declarant"), javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label1a, c);

		c.gridx = 1;
		String declaKeys;
		String dec_name =	doc.ds("DEC").de("NAM").getString("").trim();
		int index_n = dec_name.indexOf("\n");
		// Only the first line of a multi-line name is kept, so code "D123" with name
		// "Name\nStreet" shows "D123    Name"; a blank name shows the code alone.
		if(dec_name != null && !dec_name.equals("")) {
			// Only the first line of the declarant name is shown
			declaKeys = doc.ds("DEC").de("COD").getString("").trim() + "    " +
			(index_n >= 0 ? dec_name.substring(0, index_n) : dec_name);
		}
		else
		{
			declaKeys =	doc.ds("DEC").de("COD").getString("").trim();
		}
		
		JLabel label1b = new JLabel( declaKeys, javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label1b, c);
		
		addPanel.add(label1a);
		addPanel.add(label1b);
		
		c.gridy = c.gridy + 1;

		c.gridx = 0;

		JLabel label1c = new JLabel(lng("Declarant reference"), javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label1c, c);

		c.gridx = 1;
		String decKeys = doc.ds("DEC").ds("REF").de("YER").getString("").trim() + "  " +
									doc.ds("DEC").ds("REF").de("NBR").getString("").trim();
		JLabel label1d = new JLabel(decKeys , javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label1d, c);

		addPanel.add(label1c);
		addPanel.add(label1d);

		c.gridy = c.gridy + 1;

		c.gridx = 0;

		JLabel label2a = new JLabel(lng("Customs reference"), javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label2a, c);

		c.gridx = 1;
		// formatDate gives only the year, so this reads year, series and number separated by two
		// spaces; a null registration date leaves the year empty.
		String cusKeys = formatDate((Date)doc.ds("IDE").ds("REG").de("DAT").getContent()) + "  " +
		doc.ds("IDE").ds("REG").de("SER").getString("").trim() + "  " +
		doc.ds("IDE").ds("REG").de("NBR").getString("").trim();
		JLabel label2b = new JLabel( cusKeys , javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label2b, c);
		addPanel.add(label2a);
		addPanel.add(label2b);

		
		c.gridy = c.gridy + 1;

		c.gridx = 0;

		JLabel label3a = new JLabel(lng("Assessment reference"), javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label3a, c);

		c.gridx = 1;
        // The assessment reference also takes its year from the registration date.
        String astKeys = formatDate((Date)doc.ds("IDE").ds("REG").de("DAT").getContent()) + "  " +
		doc.ds("IDE").ds("AST").de("SER").getString("").trim() + "  " +
		doc.ds("IDE").ds("AST").de("NBR").getString("").trim();
		JLabel label3b = new JLabel( astKeys , javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label3b, c);
		addPanel.add(label3a);
		addPanel.add(label3b);

		
		c.gridy = c.gridy + 1;

		c.gridx = 0;

		JLabel label4a = new JLabel(lng("Total number of Items"), javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label4a, c);

		c.gridx = 1;
		String itmKeys = doc.ds("PTY").ds("NBR").de("ITM").getString("").trim();
		JLabel label4b = new JLabel( itmKeys , javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label4b, c);
		addPanel.add(label4a);
		addPanel.add(label4b);

		
		c.gridy = c.gridy + 1;

		c.gridx = 0;

		JLabel label5a = new JLabel(lng("Total number of Packages"), javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label5a, c);

		c.gridx = 1;
		String pckKeys = doc.ds("PTY").ds("NBR").de("PCK").getString("").trim();
		JLabel label5b = new JLabel( pckKeys , javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label5b, c);
		addPanel.add(label5a);
		addPanel.add(label5b);
		
		c.gridy = c.gridy + 1;

		c.gridx = 0;

		JLabel label6a = new JLabel(lng("Release Order date"), javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label6a, c);

		c.gridx = 1;
		DateFormat formatter;
		// The hh pattern is a 12-hour clock and the pattern has no AM/PM marker.
		formatter = new SimpleDateFormat("dd/MM/yyyy   hh:mm");
		ServerDate s_date = new ServerDate();
		// The ServerDate is initialised from the document and event before being formatted; it is
		// passed to DateFormat.format as a Date.
		s_date.initServerDate(doc,e);
		String datKeys = formatter.format(s_date);
		JLabel label6b = new JLabel( datKeys, javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label6b, c);

		addPanel.add(label6a);
		addPanel.add(label6b);


		c.gridy = c.gridy + 1;

		c.gridx = 0;

		// The last row holds only wide space-filled labels, which set a minimum width for both
		// columns.
		String blank		= "                                                                      ";
		JLabel label00a = new JLabel(blank, javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label00a, c);

		c.gridx = 1;

		JLabel label00b = new JLabel(blank, javax.swing.SwingConstants.LEFT);
		gridbag.setConstraints(label00b, c);

		addPanel.add(label00a);
		addPanel.add(label00b);

		ev.getResult();
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), addPanel,
                lng("Release Order general information"), javax.swing.JOptionPane.ERROR_MESSAGE);

		// Fired only after every check has passed and the dialog call has returned.
		doc.fire(new KernelEvent(doc, 1123));
	}

	/**
	 * Formats the year of the given date.
	 * 
	 * @param d
	 *            the date to format
	 * @return the year as string, or an empty string if the date is null
	 */
	public static String formatDate(final Date d) {
		String dte = null;
		// Get some date formatting objects
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		// Format the dates
		if (d != null) {
			// A new "yyyy" formatter is made on each call and only the year is returned.
			dte = formatter.format(d);
			return dte;
		} else
			return "";

	}
	/** Translation function */
	private static String lng(String property) {
	    // Looks up the translated message for the given text in the "un.asybrk" message set.
	    return( IntlObj.createMessage("un.asybrk", property) );
	}
}
