// Stand-in for the JSR-184 (M3G) renderer: a mesh without geometry, holding its appearances.
package javax.microedition.m3g;

public class Mesh extends Node {
    private Appearance[] appearances;

    /** A blank mesh with one submesh, as the placeholder art of Loader gives. */
    Mesh(Appearance appearance) {
        appearances = new Appearance[]{appearance};
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < appearances.length; i++) {
            found = appearances[i] == null ? null : appearances[i].find(userID);
        }
        return found;
    }

    void copied() {
        super.copied();
        appearances = (Appearance[]) appearances.clone();
    }
}
