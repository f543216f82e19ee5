// Stand-in for the JSR-184 (M3G) renderer: a camera that keeps its projection.
package javax.microedition.m3g;

public class Camera extends Node {
    private float[] perspective;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0 || fovy >= 180 || aspectRatio <= 0 || near <= 0 || far <= 0) {
            throw new IllegalArgumentException("perspective");
        }
        perspective = new float[]{fovy, aspectRatio, near, far};
    }
}
