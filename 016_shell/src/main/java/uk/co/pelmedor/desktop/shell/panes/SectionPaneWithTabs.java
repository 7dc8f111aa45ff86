/*
 * Fills the section with a tab pane as its only node and exposes that pane's own tab list, so tabs
 * added through getTabs appear in it directly.
 */
package uk.co.pelmedor.desktop.shell.panes;

import javafx.collections.ObservableList;

import uk.co.pelmedor.desktop.shell.controls.Tab;
import uk.co.pelmedor.desktop.shell.controls.TabPane;

/**
 * Section whose content is a tab pane.
 */
public class SectionPaneWithTabs extends SectionPane {

    private final TabPane tabPane = new TabPane();

    public SectionPaneWithTabs() {
        getStyleClass().add("section-pane-with-tabs");
        getNodes().setAll(tabPane);
    }

    public final ObservableList<Tab> getTabs() {
        return tabPane.getTabs();
    }
}
