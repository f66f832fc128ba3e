/*
 * A styled text pane for tariff interval expressions, backed by one static TariffManagementParser
 * that every pane shares. parseText hands the whole text to the parser. On a parse or lexical
 * error it records error code 4 and paints the offending character bold italic red. getError and
 * isSyntaxError report that local error or, failing it, the parser's own error. Because the parser
 * is static, getIntervalList returns whatever the most recent parse by any pane produced.
 */
package un.broker.sections.client;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import so.i18n.IntlObj;
import so.swing.SpecialFocusProcessing;

import un.kernel.util.intervalparser.ParseException;
import un.kernel.util.intervalparser.TariffManagementParser;
import un.kernel.util.intervalparser.TariffSyntaxClasses;
import un.kernel.util.intervalparser.Token;
import un.kernel.util.intervalparser.TokenMgrError;

public class TariffIntervalTextPane
    extends JTextPane implements TariffSyntaxClasses, SpecialFocusProcessing {

    private ParserError error = null;

    public TariffIntervalTextPane() {
        // The first pane creates the shared parser on an empty reader; each later pane only
        // reinitialises the existing instance.
        if (TariffManagementParser.tariffManagementParser == null) {
            TariffManagementParser.tariffManagementParser = new TariffManagementParser(new StringReader(""));
        }
        else {
            TariffManagementParser.ReInit(System.in);
        }
        initAttributes();
    }

    private void initAttributes() {
        // Styles are registered by name on the pane's document, and parseText looks up "Bold
        // Italic Red" by that exact name.
        Style style = addStyle("Normal", null);
        StyleConstants.setForeground(style, Color.black);
        StyleConstants.setItalic(style, false);
        StyleConstants.setBold(style, false);

        style = addStyle("Bold Italic Red", null);
        StyleConstants.setBold(style, true);
        StyleConstants.setForeground(style, Color.red);
        StyleConstants.setItalic(style, true);
    }

    private void setError(int e) {
        error = new ParserError(e);
    }

    /**
     * Returns the error set by the last failed parseText, or else the parser's own error state.
     */
    public ParserError getError() {
        if (error == null) {
            return TariffManagementParser.getError();
        }
        return error;
    }

    public void parseText() {
        error = null;

        StyledDocument doc = getStyledDocument();
        // Empty text returns before ReInit, so the parser keeps its state and interval list from
        // any earlier parse.
        if (doc.getLength() == 0) {
            return;
        }

        String line = null;
        try {
            line = doc.getText(0, doc.getLength());
        }
        catch (BadLocationException ble) {
            System.err.println("Error retrieving text.");
            return;
        }

        java.io.StringReader programSR = null;
        try {
            programSR = new StringReader(line);

            TariffManagementParser.ReInit(programSR);

            TariffManagementParser.Start();
        }
        catch (ParseException pe) {
            setError(4);
            Token tk = pe.currentToken;
            while (tk != null) {
            	Token tkn = pe.currentToken;
                int l = tkn.next.beginLine;
                Element rootElement = doc.getDefaultRootElement();
                Element e = rootElement.getElement(l - 1);
                int n = rootElement.getElementCount();
                int offset = e.getStartOffset() + tkn.next.beginColumn - 1;
                doc.setCharacterAttributes(offset, 1, doc.
                                           getStyle("Bold Italic Red"), true);
                tk = null;
            }
        }
        catch (TokenMgrError tme) {
            setError(4);
            // Extract the column and line of the lexical error from the message text
            String msg = tme.getMessage();
            // The skips of 6 and 4 characters match the lengths of "column" and "line". The column
            // text runs to the next ". " and the line text to the next ", ". If either marker is
            // missing, the method returns without highlighting.
            int pos1 = msg.indexOf(lng("column"));
            int pos2 = msg.indexOf(". ", pos1 + 6);
            if (pos1 < 0 || pos2 < 0) {
                return;
            }
            String colstr = msg.substring(pos1 + 6, pos2);
            pos1 = msg.indexOf(lng("line"));
            pos2 = msg.indexOf(", ", pos1 + 4);
            if (pos1 < 0 || pos2 < 0) {
                return;
            }
            String linestr = msg.substring(pos1 + 4, pos2);
            int beginColumn = Integer.parseInt(colstr.trim());
            int beginLine = Integer.parseInt(linestr.trim());
            Element rootElement = doc.getDefaultRootElement();
            Element e = rootElement.getElement(beginLine - 1);
            int offset = e.getStartOffset() + beginColumn - 1;
            // A position at or past the end of the text is moved back to the last character, so
            // the one-character highlight stays inside the document.
            if (offset >= doc.getLength()) {
            	offset = doc.getLength() - 1;
            }
            doc.setCharacterAttributes(offset,	1, doc.getStyle("Bold Italic Red"), true);
        }
    }

    public boolean isSyntaxError() {
        return (getError() == null)? false : true;
    }

	/**
	 * Returns true only for Enter with no modifier keys, and only when Enter is one of the two
	 * keys the caller asks about.
	 */
	public boolean isManagingFocus(KeyEvent e, int aKeyOne, int aKeyTwo) {
		if ((e.getKeyCode() == KeyEvent.VK_ENTER) &&
			    (e.getModifiers() == 0) &&
				((aKeyOne == KeyEvent.VK_ENTER) || (aKeyTwo == KeyEvent.VK_ENTER))) {
		        return true;
		    } else {
		        return false;
		    }
	}

    public static Vector getIntervalList() {
        return TariffManagementParser.getIntervalList();
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
