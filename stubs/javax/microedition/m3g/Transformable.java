// Stand-in for the JSR-184 (M3G) renderer: keeps the transform a node or texture is given.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private float[] translation = new float[3];
    private float[] orientation = {0, 0, 0, 1};
    private float[] scale = {1, 1, 1};

    public void setTranslation(float tx, float ty, float tz) {
        translation = new float[]{tx, ty, tz};
    }

    public void translate(float tx, float ty, float tz) {
        setTranslation(translation[0] + tx, translation[1] + ty, translation[2] + tz);
    }

    /**
     * Unlike M3G, a zero axis with a nonzero angle passes.
     */
    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation = new float[]{angle, ax, ay, az};
    }

    public void setScale(float sx, float sy, float sz) {
        scale = new float[]{sx, sy, sz};
    }
}
