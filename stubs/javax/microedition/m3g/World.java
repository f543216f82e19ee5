// Stand-in for the JSR-184 (M3G) renderer: the scene root with its camera and background.
package javax.microedition.m3g;

/**
 * Unlike M3G, find skips the background.
 */
public class World extends Group {
    private Camera activeCamera;
    private Background background;

    public void setActiveCamera(Camera camera) {
        if (camera == null) {
            throw new NullPointerException("camera");
        }
        activeCamera = camera;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }
}
