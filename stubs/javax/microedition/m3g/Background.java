// Stand-in for the JSR-184 (M3G) renderer: the colour and image a frame starts from.
package javax.microedition.m3g;

public class Background extends Object3D {
    public static final int BORDER = 32;
    public static final int REPEAT = 33;
    private int color;
    private Image2D image;
    private int[] imageModes = {BORDER, BORDER};
    private int[] crop = new int[4];

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    /**
     * Unlike M3G, which rejects an image not in RGB or RGBA format, this stub accepts any format.
     */
    public void setImage(Image2D image) {
        this.image = image;
        crop = image == null ? new int[4] : new int[]{0, 0, image.getWidth(), image.getHeight()};
    }

    public void setImageMode(int modeX, int modeY) {
        if (modeX < BORDER || modeX > REPEAT || modeY < BORDER || modeY > REPEAT) {
            throw new IllegalArgumentException("image mode");
        }
        imageModes = new int[]{modeX, modeY};
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("crop size");
        }
        crop = new int[]{cropX, cropY, width, height};
    }
}
