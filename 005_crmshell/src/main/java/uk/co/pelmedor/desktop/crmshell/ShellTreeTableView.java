package uk.co.pelmedor.desktop.crmshell;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;

import uk.co.pelmedor.desktop.shell.DesertView;

/**
 * A TreeTableView with a DesertView placeholder stating "No content.".
 * @param <T> the type of the item within this TreeTableView.
 */
public class ShellTreeTableView<T> extends TreeTableView<T> {

    /**
     * Both constructors set the same placeholder shown when there are no rows.
     */
    public ShellTreeTableView() {
        setPlaceholder(new DesertView("No content."));
    }

    public ShellTreeTableView(TreeItem<T> root) {
        super(root);
        setPlaceholder(new DesertView("No content."));
    }
}
