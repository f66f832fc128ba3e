/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a printed page
 * that records what is placed on it (text components, lines, boxes) and paints
 * it when printed, below its header and icon.
 */
package so.kernel.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PrintablePage implements Printable {

    private final PageFormat format;
    private final String header;
    private final String footer;
    private final ImageIcon icon;
    private final int number;
    private double unit = 72 / 2.54; // a page starts in centimetres (P_asysad sets no unit on its continuation pages)
    private final List<Consumer<Graphics2D>> ops = new ArrayList<>();
    private Rectangle last = new Rectangle();

    public PrintablePage(PageFormat format, String header, ImageIcon icon, String footer, int number) {
        this.format = format == null ? new PageFormat() : format;
        this.header = header;
        this.icon = icon;
        this.footer = footer;
        this.number = number;
    }

    public PrintablePage(PageFormat format) {
        this(format, null, null, null, 1);
    }

    /** Positions in points (1/72 inch). */
    public void set72thUnit() { unit = 1; }
    /** Positions in centimetres. */
    public void setCmUnit() { unit = 72 / 2.54; }

    private int u(double v) { return (int) Math.round(v * unit); }

    public int getPrintableHeight() { return (int) ((format.getImageableHeight() - headerHeight()) / unit); }

    /** The height, in points, of the band of the header and icon: the page's body is placed below it. */
    private int headerHeight() {
        return header == null && icon == null ? 0 : Math.max(14, icon == null ? 0 : icon.getIconHeight());
    }

    public int getY2() { return getPrintableHeight(); }
    public Rectangle getLastPrintableObjectArea() { return last; }

    public void addComponent(int x, int y, int w, int h, JComponent c) {
        last = new Rectangle(x, y, w, h);
        int px = u(x), py = u(y), pw = u(w), ph = u(h);
        ops.add(g -> {
            c.setSize(pw, ph);
            c.doLayout();
            Graphics2D cg = (Graphics2D) g.create(px, py, pw, ph);
            c.printAll(cg);
            cg.dispose();
        });
    }

    public void add(int x, int y, int w, int h, Object o) {
        addComponent(x, y, w, h, o instanceof JComponent ? (JComponent) o : new JLabel(String.valueOf(o)));
    }

    public void addString(int x, int y, String s) {
        int px = u(x), py = u(y);
        ops.add(g -> g.drawString(s == null ? "" : s, px, py));
    }

    public void addHorizontalLine(int x, int y, int w, float thickness, Color c) {
        int px = u(x), py = u(y), pw = u(w);
        ops.add(g -> { g.setColor(c); g.setStroke(new BasicStroke(thickness)); g.drawLine(px, py, px + pw, py); });
    }

    public void addVerticalLine(int x, int y, int h, float thickness, Color c) {
        int px = u(x), py = u(y), ph = u(h);
        ops.add(g -> { g.setColor(c); g.setStroke(new BasicStroke(thickness)); g.drawLine(px, py, px, py + ph); });
    }

    public void addRectangle(int x, int y, int w, int h, Color bg) {
        if (bg == null) return;
        int px = u(x), py = u(y), pw = u(w), ph = u(h);
        ops.add(g -> { g.setColor(bg); g.fillRect(px, py, pw, ph); });
    }

    public void addBox(int x, int y, int w, int h, float thickness, Color fg) {
        if (fg == null) return;
        int px = u(x), py = u(y), pw = u(w), ph = u(h);
        ops.add(g -> { g.setColor(fg); g.setStroke(new BasicStroke(thickness)); g.drawRect(px, py, pw, ph); });
    }

    public int print(Graphics graphics, PageFormat pf, int index) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.translate(pf.getImageableX(), pf.getImageableY());
        g.setColor(Color.BLACK);
        if (header != null) g.drawString(header, 0, 10);
        if (icon != null) g.drawImage(icon.getImage(), (int) pf.getImageableWidth() - icon.getIconWidth(), 0, null);
        g.translate(0, headerHeight());
        for (Consumer<Graphics2D> op : ops) { g.setColor(Color.BLACK); op.accept(g); }
        g.translate(0, -headerHeight());
        g.setColor(Color.BLACK);
        if (footer != null) g.drawString(footer + " " + number, 0, (int) pf.getImageableHeight() - 2);
        g.dispose();
        return PAGE_EXISTS;
    }

    /** A text at a position (in the page's unit) in a font. */
    public void addString(double x, double y, String s, java.awt.Font font) {
        int px = (int) Math.round(x * unit), py = (int) Math.round(y * unit);
        texts.add(s == null ? "" : s);
        ops.add(g -> { g.setFont(font); g.drawString(s == null ? "" : s, px, py); });
    }

    private final List<String> texts = new ArrayList<>();
    /** The texts placed on the page, in order (what the printer prints as text). */
    public List<String> getTexts() { return new ArrayList<>(texts); }
}
