/*
 * Stand-in for the ASYCUDA Swing library (so.swing): icons from the class
 * path; a missing image gives a blank icon.
 */
package so.swing;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public final class IconResourcer {

    private IconResourcer() { }

    public static ImageIcon getIcon(String path) {
        URL u = IconResourcer.class.getResource(path.startsWith("/") ? path : "/" + path);
        return u != null ? new ImageIcon(u) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    public static ImageIcon getLngIcon(String path) {
        return getIcon(path);
    }

    public static ImageIcon getScaledBaseIcon(String path, int w, int h) {
        return new ImageIcon(getIcon(path).getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
    }

    /** An icon scaled to a size. */
    public static ImageIcon getScaledBaseIcon(javax.swing.Icon icon, int w, int h) {
        if (!(icon instanceof ImageIcon) || ((ImageIcon) icon).getImage() == null || icon.getIconWidth() <= 0) return new ImageIcon(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB));
        return new ImageIcon(((ImageIcon) icon).getImage().getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH));
    }
}
