// Stand-in for the JSR-184 (M3G) renderer: a sprite that keeps its image, appearance and crop.
package javax.microedition.m3g;

/**
 * Unlike M3G, find skips the image and appearance.
 */
public class Sprite3D extends Node {
    private Image2D image;
    private Appearance appearance;
    private int[] crop;

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        this.image = image;
        this.appearance = appearance;
        crop = new int[]{0, 0, image.getWidth(), image.getHeight()};
    }

    public Appearance getAppearance() {
        return appearance;
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        crop = new int[]{cropX, cropY, width, height};
    }
}
