// Stand-in for the JSR-184 (M3G) renderer: the game's model file is a blank placeholder (the art
// is not in the project), so a found resource loads as one World in which every user ID looked
// up is a blank mesh. See README.md.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        in.close();
        World placeholder = new World() {
            // A miss creates and keeps a mesh, where M3G find returns null.
            public Object3D find(int userID) {
                Object3D found = super.find(userID);
                if (found == null) {
                    Appearance appearance = new Appearance();
                    appearance.setCompositingMode(new CompositingMode());
                    Mesh blank = new Mesh(appearance);
                    blank.setUserID(userID);
                    addChild(blank);
                    found = blank;
                }
                return found;
            }
        };
        return new Object3D[]{placeholder};
    }
}
