// Stand-in for the JSR-184 (M3G) renderer: a node knows its parent and whether it is shown.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    private boolean renderingEnabled = true;
    private float alphaFactor = 1.0F;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public void setAlphaFactor(float alphaFactor) {
        if (alphaFactor < 0.0F || alphaFactor > 1.0F) {
            throw new IllegalArgumentException("alpha factor " + alphaFactor);
        }
        this.alphaFactor = alphaFactor;
    }

    void copied() {
        parent = null;
    }
}
