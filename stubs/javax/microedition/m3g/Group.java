// Stand-in for the JSR-184 (M3G) renderer: children with the M3G rules for adding and removing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private Vector children = new Vector();

    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException("child");
        }
        boolean ancestor = false;
        for (Node node = this; node != null; node = node.parent) {
            ancestor |= node == child;
        }
        if (child instanceof World || child.parent != null || ancestor) {
            throw new IllegalArgumentException("child cannot be added here");
        }
        child.parent = this;
        children.addElement(child);
    }

    /** A node that is not a child of this group is ignored. */
    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) {
            child.parent = null;
        }
    }

    /**
     * Private in this stub, whereas M3G's Group offers getChild as a public method.
     */
    private Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = getChild(i).find(userID);
        }
        return found;
    }

    void copied() {
        super.copied();
        Vector originals = children;
        children = new Vector();
        for (int i = 0; i < originals.size(); i++) {
            addChild((Node) ((Node) originals.elementAt(i)).duplicate());
        }
    }
}
