// Stand-in for the JSR-184 (M3G) renderer: the rendering attributes a mesh or sprite refers to.
package javax.microedition.m3g;

/**
 * Unlike M3G, find here does not search the components.
 */
public class Appearance extends Object3D {
    private int layer;
    private CompositingMode compositingMode;
    private Material material;
    private Texture2D[] textures = new Texture2D[2];

    public void setLayer(int layer) {
        if (layer < -63 || layer > 63) {
            throw new IndexOutOfBoundsException("layer " + layer);
        }
        this.layer = layer;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    void copied() {
        textures = (Texture2D[]) textures.clone();
    }
}
