// Stand-in for the JSR-184 (M3G) renderer: a texture over an image, with its own transform.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    private Image2D image;

    /**
     * Any size passes here; M3G requires power-of-two sides.
     */
    public Texture2D(Image2D image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        this.image = image;
    }
}
