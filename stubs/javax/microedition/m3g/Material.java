// Stand-in for the JSR-184 (M3G) renderer: material colours, kept as set.
package javax.microedition.m3g;

public class Material extends Object3D {
    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;
    public static final int EMISSIVE = 4096;
    public static final int SPECULAR = 8192;
    private int[] colors = {0x00333333, 0xFFCCCCCC, 0, 0};

    public void setColor(int target, int argb) {
        if (target == 0 || (target & ~(AMBIENT | DIFFUSE | EMISSIVE | SPECULAR)) != 0) {
            throw new IllegalArgumentException("target " + target);
        }
        for (int bit = 0; bit < 4; bit++) {
            if ((target & (AMBIENT << bit)) != 0) {
                colors[bit] = argb;
            }
        }
    }

    void copied() {
        colors = (int[]) colors.clone();
    }
}
