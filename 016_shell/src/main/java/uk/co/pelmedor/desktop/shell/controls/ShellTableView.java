/*
 * A table view that shows a DesertView reading "No content." whenever it has no rows, whichever
 * constructor is used.
 */
package uk.co.pelmedor.desktop.shell.controls;

import com.dlsc.gemsfx.AdvancedTableView;

import javafx.collections.ObservableList;

import uk.co.pelmedor.desktop.shell.DesertView;

public class ShellTableView<T> extends AdvancedTableView<T> {

    public ShellTableView() {
        setPlaceholder(new DesertView("No content."));
    }

    public ShellTableView(ObservableList<T> items) {
        super(items);
        setPlaceholder(new DesertView("No content."));
    }

}
