// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: scene graph bookkeeping
// only, no geometry is drawn. See README.md.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
    private int userID;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** This object when its user ID matches, else the first match among the objects it holds. */
    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }

    /** A copy that shares the component objects (appearances, textures) with the original. */
    public final Object3D duplicate() {
        try {
            Object3D copy = (Object3D) clone();
            copy.copied();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e.toString());
        }
    }

    /** Lets a copy take its own state where sharing would be wrong. */
    void copied() {
    }

    /** No animation tracks are loaded, so nothing changes. */
    public final int animate(int worldTime) {
        return 0;
    }
}
