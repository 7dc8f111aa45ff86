// Stands in for one.jpro.jproutils.treeshowing.TreeShowing (tree-showing, not served): hands on to the served one.jpro.platform.utils.TreeShowing.
package one.jpro.jproutils.treeshowing;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Node;

public final class TreeShowing {
    private TreeShowing() {
    }

    public static BooleanProperty treeShowing(Node node) {
        return one.jpro.platform.utils.TreeShowing.treeShowing(node);
    }

    public static boolean isTreeShowing(Node node) {
        return one.jpro.platform.utils.TreeShowing.isTreeShowing(node);
    }
}
