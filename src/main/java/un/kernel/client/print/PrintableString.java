/*
 * Printable text built from a pattern and data, measured once and then drawn as a Swing text pane.
 * calculate fills the text from a source through MessageFormat. calculateHeight then wraps each
 * line with LineBreakMeasurer to find the height, the widest line and the line count. print builds
 * a TextPane whose paragraph style comes from the font, alignment and indent. It draws full-width
 * underlines itself when asked, and for vertical text it turns the string into HTML with one
 * character per row. setVertical must come before init, since measuring reads it.
 */
package un.kernel.client.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.math.BigDecimal;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.MessageFormat;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.interfaces.DocumentInterface;

import un.kernel.client.swing.TextPane;

public class PrintableString extends AbstractPrintable {

    private int height;
    private String text;
    private String[] dataNames;
    private String pattern;
    private int interline;
    private Font font;
    private boolean underline;
    private boolean underlineAllWidth;
    /**
     * Tallest single wrapped line, used to space the full-width underlines.
     */
    private float heightLine;
    /**
     * Count of wrapped lines; each one gets its own underline in full-width mode.
     */
    private int nbLine = 0;
    private int firstLineIndent ;
    /**
     * Widest wrapped line in points, truncated, reported by getMaxWidth.
     */
    private int textWidth;
    private int angle;
    private boolean vertical;
    
    
    public PrintableString   (String pattern, final String[] dataNames, Font font, int interline, int margin, int verticalAlignment, int horizontalAlignment, boolean underline, boolean underlineAllWidth, int firstLineIndent) {
        super(margin, verticalAlignment, horizontalAlignment);
        this.dataNames = dataNames;
        this.pattern=pattern;
        this.font=font;
        this.interline=interline;
        this.underline=underline;
        this.underlineAllWidth=underlineAllWidth;
        this.firstLineIndent = firstLineIndent;
    }

    public int getHeight(int w) {
        return height+2*margin;
    }
    
    protected void calculate(Object source, int startX, int w) {
        // Text is cached: once set, a later init or reinit with another source keeps the first
        // text and measurements.
        if (this.text==null) {
            if (source!=null) {
                Object[] args=null;
                // Named fields are read from the source into the arguments in order; a null name
                // or a missing field leaves that argument null.
                if (dataNames!=null) {
                    args = new Object[dataNames.length];  
                    for (int col=0; col<dataNames.length; col++) {
                        if (dataNames[col]!=null) {
                            DataField data = null;
                            if (source instanceof DocumentInterface) {
                                data = ((DocumentInterface)source).findDataField(dataNames[col]);
                            }
                            else if (source instanceof DataSet) {
                                data = (DataField)((DataSet)source).getData(dataNames[col]);
                            }
                            else {
                                if (source instanceof DataField) {
                                    data = (DataField)source;
                                }
                                else {
                                    // Any other source type is rejected.
                                    throw new IllegalArgumentException("Type : "+source.getClass().getName()+"is not supported");
                                }
                            }
                            if (data!=null) {
                                args[col] = data.getContent();
                            }
                            
                        }
                    }
                }
                else {
                    // Without names the source itself gives the arguments: an array as it is,
                    // anything else as the single argument {0}.
                    if (source instanceof Object[]) {
                        args = (Object[])source;
                    }
                    else {
                        args = new Object[] {source};
                    }
                }
                
                if (pattern!=null) {
                    MessageFormat mf = new MessageFormat(pattern);
                    for (int i=0; i<args.length; i++) {
                        // Null arguments print as empty text, and dropping their format stops a
                        // number or date format from rejecting the empty string. When the source
                        // is an array, this writes into that same array.
                        if (args[i]==null) {
                            args[i]="";
                            mf.setFormatByArgumentIndex(i, null);
                        }
                    }
                    this.text=mf.format(args);
                }
                else {
                    this.text="";
                }
            }
            else {
                // With no source the pattern is used as it is, braces included, without
                // formatting.
                if (pattern!=null) {
                    this.text=pattern;
                }
                else {
                    this.text="";
                }
            }
            // Measures within the margins on both sides.
            calculateHeight(startX ,w-2*margin);
        }
    }

    /**
     * Sums the wrapped heights of every text line and records the tallest line, the widest line
     * and the line count. Example: three lines of 14.2 points each with interline 2 total 48.6,
     * stored as 49.
     */
    private void calculateHeight(int startX,float width){
        if(vertical){
            //simulation de la largeur avec le print à vertical
            firstLineIndent=0;
            startX=0;
            width=0;               
        }
        FontRenderContext frc = new FontRenderContext(null, true, true);
        // Empty text leaves the height, line count and width at 0.
        if (text.length()>0) {
            // split drops trailing empty strings, so a final newline adds no line.
            String[] tab_txt = text.split("\n");
            float _height = 0;

            for (int i = 0; i < tab_txt.length; i++) {
                // A blank line is measured as a space because an attribute cannot be put on an
                // empty AttributedString; blank lines still take a line's height.
                AttributedString attStr = new AttributedString(tab_txt[i].length() > 0 ? tab_txt[i] : " ");
                attStr.addAttribute(TextAttribute.FONT, font);
                AttributedCharacterIterator charIterator = attStr
                        .getIterator();

                LineBreakMeasurer measurer = new LineBreakMeasurer(
                        charIterator, frc);
                // Only the first wrapped piece of each text line loses firstLineIndent and startX;
                // later pieces get the full width.
                TextLayout layout = measurer.nextLayout(width
                        - firstLineIndent - startX);

                TextLayout nextLayout = null;
                heightLine = Math.max(heightLine, layout.getAscent() + layout.getDescent() + layout.getLeading());

                while (layout != null) {
                    nextLayout = measurer.nextLayout(width);
                    _height += layout.getAscent() + layout.getDescent()
                            + layout.getLeading() + interline;
                    textWidth = Math.max(textWidth,(int)layout.getAdvance());
                    nbLine++;
                    layout = nextLayout;
                }
            }
            // Rounded up so the stored height never falls short of the measured text.
            height = new BigDecimal(_height).setScale(0, BigDecimal.ROUND_UP)
                    .intValue();
        }
    }
    
    /**
     * Builds a fresh TextPane on each call and hands it to the page at (x, y).
     */
    protected void print(PrintHelper page, int x, int y,int startX, int w) {
        JTextPane component = new TextPane(this.angle);
        component.setMargin(new Insets(2, 0, 0, 0));
        String txt = this.text;
        int h = 0;
        if (vertical) {
            HTMLEditorKit k = new HTMLEditorKit();
            HTMLDocument htmlDoc = (HTMLDocument) k.createDefaultDocument();
            component.setStyledDocument(htmlDoc);
            component.setContentType("text/html");

            StringBuffer sb = new StringBuffer();

            // For vertical text, each character, with spaces made non-breaking, is followed by a
            // zero-size line break so the characters stack; h adds 3 points per character to the
            // pane height.
            for (int cpt = 0; cpt < txt.length(); cpt++) {
                if (txt.charAt(cpt) == ' ') {
                    sb.append("&nbsp;");
                } else {
                    sb.append(txt.charAt(cpt));
                }
                sb.append("<br style=\"font-size:").append("0").append("px\">");
                h += 3;
            }
            txt = sb.toString();
        }
        component.setText(txt);
        component.setFont(this.font);
        component.setOpaque(false);
        
        SimpleAttributeSet att = new SimpleAttributeSet();

        // Printable's left, center and right values 0, 1 and 2 line up with the StyleConstants
        // alignment codes.
        StyleConstants.setAlignment(att, this.horizontalAlignment);
        
        StyleConstants.setFontFamily(att, this.font.getFamily());
        StyleConstants.setFontSize(att, this.font.getSize());
        StyleConstants.setBold(att, this.font.isBold());
        
        // The indent includes startX, so text continuing after earlier items on a row starts after
        // them.
        StyleConstants.setFirstLineIndent(att, firstLineIndent + startX);

        if (underline) {
            if (underlineAllWidth) {
                // Full-width underline: one black 1-point line per measured line, placed at y plus
                // (k+1) line pitches plus 2, with the first line starting after the indent.
                // Example: heightLine 14, interline 2 and y 100 put two lines at 118 and 134.
                int y_line = y;
                for (int cpt = 0; cpt < nbLine; cpt++) {
                    y_line = (int) (y_line + (heightLine + interline));
                    int startLine = x + 2;
                    int endLine = x + w;
                    if (cpt == 0) {
                        startLine += firstLineIndent;
                    }
                    page.addHorizontalLine(startLine, y_line+2, endLine - startLine, 1, Color.BLACK);
                }
            }
            else {
                StyleConstants.setUnderline(att, underline);
            }
        }
        // Replaces the paragraph attributes across the whole text, which for vertical text means
        // the length of its HTML.
        component.getStyledDocument().setParagraphAttributes(0, txt.length(), att, true);
        // Width is the slot width; height is the measured height with margins plus the extra for
        // vertical text.
        component.setSize(w, getHeight(w)+h);

        if (this.angle != 0) {
            // A rotated pane is made square, sized on its height.
            component.setSize(component.getHeight(), component.getHeight());
        }
        page.add(x, y, component.getWidth(), component.getHeight(), component);
     }

    public String toString() {
        // Returns the pattern, which also appears in AbstractPrintable's init error message.
        return this.pattern;
    }

    public int getMaxWidth(int w) {
        // Does not depend on w; stays 0 until calculate has run on non-empty text.
        return textWidth;
    }


    public boolean isBreakable() {
        // Always breakable, so when it does not fit, MultiplePrintable starts it at w minus its
        // width rather than at column 0.
        return true;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }
    
    /**
     * Must be set before init, since calculateHeight reads it.
     */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }
}
