// Stand-in for the JSR-184 (M3G) renderer: draws no geometry; rendering a world fills the bound
// target with the world's background colour, so each frame starts clean. See README.md.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;
    private Graphics target;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /**
     * Only Graphics is taken; M3G also binds an Image2D target.
     */
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        if (!(target instanceof Graphics)) {
            throw new IllegalArgumentException("target " + target);
        }
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void render(World world) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        if (world.getActiveCamera() == null) {
            throw new IllegalStateException("no active camera");
        }
        Background background = world.getBackground();
        target.setColor(background == null ? 0 : background.getColor() & 0xFFFFFF);
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
    }
}
