/*
 * Holds a TreeLayout that is given at construction and must not be null, and overrides
 * layoutChildren with an empty body, so the Pane's default resizing of children to their preferred
 * size does not run.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.Objects;

import javafx.scene.layout.Pane;

import org.abego.treelayout.TreeLayout;

public class TreeLayoutPane extends Pane {

    private final TreeLayout<?> layout;

    public TreeLayoutPane(final TreeLayout<?> layout) {
        this.layout = Objects.requireNonNull(layout);
    }


    @Override
    protected void layoutChildren() {

    }

}
