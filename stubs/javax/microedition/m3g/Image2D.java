// Stand-in for the JSR-184 (M3G) renderer: an image in one of the M3G pixel formats.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;
    private final int format;
    private final Image image;

    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        if (format < ALPHA || format > RGBA || !(image instanceof Image)) {
            throw new IllegalArgumentException("format " + format + " of " + image);
        }
        this.format = format;
        this.image = (Image) image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
