// Stand-in for the JSR-184 (M3G) renderer: blending and depth settings, kept as set.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int MODULATE_X2 = 67;
    public static final int REPLACE = 68;
    private int blending = REPLACE;
    private float alphaThreshold;
    private boolean depthTest = true;
    private boolean depthWrite = true;

    public void setBlending(int mode) {
        if (mode < ALPHA || mode > REPLACE) {
            throw new IllegalArgumentException("blending " + mode);
        }
        blending = mode;
    }

    public void setAlphaThreshold(float threshold) {
        if (threshold < 0.0F || threshold > 1.0F) {
            throw new IllegalArgumentException("threshold " + threshold);
        }
        alphaThreshold = threshold;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }
}
