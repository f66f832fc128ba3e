/*
 * When a field fires this rule, it takes the image bytes in the sibling IMG element and redraws
 * them in grayscale. It shrinks them to at most the default page size and writes them back as PNG.
 * The stack counter rises with each PNG encoding, and write-back happens only while it is below 2.
 * On the same instance, every second call therefore resets the counter and leaves IMG unchanged.
 */
package un.broker.asysad.client.rules;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class R_ScanSettings extends Rule {


	public static final int THRESH_LOW_INDUCE = 70;

	public static final int THRESH_HIGH_INDUCE = 170;

	public static final int THRESH_LOW_RES = 100;

	public static final int THRESH_HIGH_RES = 100;

	/**
	 * Largest height and width the image is shrunk to.
	 */
	private int DefaultHeight = 792;

    private int DefaultWidth = 612;

    private int stack=0;

	public static final int NB_ITER=7;

	private Image image;

    public void apply(KernelEvent e) {

        // The event's field only triggers the rule; the image always comes from the IMG element of
        // its parent.
        DataField field = e.getDataField();
        DataSet parent = field.getParent();

        if(parent.de("IMG").getContent()!=null)
    	{
        byte[] img_byte = (byte[])(byte[]) parent.de("IMG").getContent();
        ImageIcon imageIcon = new ImageIcon(img_byte);
    	image = imageIcon.getImage();
        BufferedImage img_A = ResizeAndFilter(image);

        img_byte = getPngContent(img_A);

        if(stack<2)
        	{
        	parent.de("IMG").tryToSetContent(null);
        	parent.de("IMG").tryToSetContent(img_byte);
        	parent.de("IMG").changeOriginalContent();

        	}
        else
        	{
        	stack=0;
        	}

    	}

    }



    public BufferedImage imageInit(Image img, int x, int y)
    {
    	// Drawing into a TYPE_BYTE_GRAY image converts the picture to grayscale at its own size.
    	BufferedImage img_res = new BufferedImage(x,y,BufferedImage.TYPE_BYTE_GRAY);
    	img_res.getGraphics().drawImage(img,0,0,null);
    	return(img_res);
    }


    public static ImageIcon createGrayImage(Image image) {

    	return new ImageIcon(GrayFilter.createDisabledImage(image));

    }


        public BufferedImage ResizeAndFilter(Image img)
        {
        int x = img.getWidth(null);
        int y = img.getHeight(null);

        // An image of exactly 612 by 792 is only converted to grayscale; any other size also goes
        // through resize.
        if(x == DefaultWidth && y == DefaultHeight ) return(imageInit(img, x, y));

        BufferedImage img_A = imageInit(img, x, y);
        img_A = resize(img_A,x,y,true);

        return(img_A);
        }


        private BufferedImage resize(BufferedImage source, int x, int y, boolean compat) {
        	// Shrink down to the default page size, never enlarge
        	int width = Math.min(x,DefaultWidth);
        	int height = Math.min(y,DefaultHeight);

                // Example: 1224 by 1584 gives 612 by 792 with both scales 0.5. An image of 500 by
                // 1000 gives 500 by 792 with scales 1.0 and 0.792, so the sides scale
                // independently and proportions can change.
                double xScale = width * Math.pow(x, -1);
                double yScale = height * Math.pow(y, -1);


        		// With compat true, the output uses the default screen configuration's compatible
        		// image type, not TYPE_BYTE_GRAY.
        		BufferedImage bi = compat ? getCompatibleImage(width, height) : new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        		Graphics2D g2d = (Graphics2D) bi.createGraphics();
        		AffineTransform at = AffineTransform.getScaleInstance(xScale, yScale);
        		g2d.drawRenderedImage(source, at);
        		g2d.dispose();
        		return bi;

        	}


        private BufferedImage getCompatibleImage(int w, int h) {
        		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        		GraphicsDevice gd = ge.getDefaultScreenDevice();
        		GraphicsConfiguration gc = gd.getDefaultConfiguration();
        		BufferedImage image = gc.createCompatibleImage(w, h);
        		return image;
        }


        private byte[] getPngContent(BufferedImage buffer) {

            // A null image yields an empty array and leaves the counter unchanged; an encoding
            // failure is rethrown as IllegalStateException.
            if (buffer != null) {

                BufferedImage image = buffer;

                ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

                try {

                    //store the image data in a ByteArrayOutputStream
                    ImageIO.write(image, "png", baos);
                    baos.close();
                } catch (IOException e) {

                    throw new IllegalStateException(e.toString());
                }
                stack+=1;
                return baos.toByteArray();

            } else {

                return new byte[0];
            }
        }



        /**
         * The cast holds only for byte-backed images such as those made by imageInit. The returned
         * array is the image's own buffer, so writing to it changes the image.
         */
        static byte[] getData(BufferedImage image) {

        	WritableRaster raster = image.getRaster();
        	DataBufferByte db = (DataBufferByte) raster.getDataBuffer();

        	return db.getData();

        	}

}
