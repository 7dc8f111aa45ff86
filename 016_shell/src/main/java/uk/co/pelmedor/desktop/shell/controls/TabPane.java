/*
 * Rebuilds one toggle button per tab whenever the tab list changes, and keeps the selected tab,
 * the selected button and the shown content in step. Selection flows both ways: selectedTab
 * selects its button, and a button click sets selectedTab. Each button carries its tab as user
 * data to link the two.
 */
package uk.co.pelmedor.desktop.shell.controls;

import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Tabs as a row of toggle buttons above the selected tab's content; the first tab added is
 * selected. With fill header on, the buttons share the full width.
 */
@DefaultProperty("tabs")
public class TabPane extends VBox {

    private final HBox header = new HBox();
    private final ToggleGroup toggleGroup = new ToggleGroup();

    public TabPane() {
        getStyleClass().add("crm-tab-pane");
        header.getStyleClass().add("tab-header");

        StackPane contentPane = new StackPane();
        contentPane.getStyleClass().add("tab-content");
        VBox.setVgrow(contentPane, Priority.ALWAYS);

        tabs.subscribe(() -> {
            // Clearing first detaches the old buttons, which can drop the group's selection to
            // null; the listener below then sees an old toggle that is no longer in the group and
            // leaves it.
            toggleGroup.getToggles().clear();
            header.getChildren().setAll(tabs.stream().map(this::createButton).toList());
            // The selection survives a rebuild while its tab is still listed; otherwise it falls
            // to the first tab, or to null when there are none.
            if (!tabs.contains(getSelectedTab())) {
                selectedTab.set(tabs.isEmpty() ? null : tabs.getFirst());
            }
            // New buttons start unselected, so the selection is reapplied even when selectedTab
            // did not change.
            selectButton(getSelectedTab());
        });
        selectedTab.subscribe(this::selectButton);
        // flatMap follows both the selected tab and its content, including later content changes;
        // no tab or no content leaves the pane empty.
        selectedTab.flatMap(Tab::contentProperty).subscribe(content -> contentPane.getChildren().setAll(content == null ? List.of() : List.of(content)));
        // a click on the selected tab's button keeps it selected
        toggleGroup.selectedToggleProperty().addListener((obs, oldToggle, newToggle) -> {
            if (newToggle != null) {
                selectedTab.set((Tab) newToggle.getUserData());
            } else if (toggleGroup.getToggles().contains(oldToggle)) {
                oldToggle.setSelected(true);
            }
        });

        getChildren().setAll(header, contentPane);
    }

    private void selectButton(Tab tab) {
        // Matches by identity; nothing is selected if no button carries the tab.
        toggleGroup.getToggles().stream().filter(toggle -> toggle.getUserData() == tab).findFirst().ifPresent(toggleGroup::selectToggle);
    }

    private ToggleButton createButton(Tab tab) {
        ToggleButton button = new ToggleButton();
        button.textProperty().bind(tab.nameProperty());
        button.graphicProperty().bind(tab.iconProperty());
        button.setUserData(tab);
        button.setToggleGroup(toggleGroup);
        button.setMaxWidth(Double.MAX_VALUE);
        // Grow is fixed when the button is made; setFillHeader updates the buttons that already
        // exist.
        HBox.setHgrow(button, fillHeader.get() ? Priority.ALWAYS : Priority.NEVER);
        return button;
    }

    public final void addNameTab(String name, Node content) {
        tabs.add(new Tab(name, null, content));
    }

    public final void addIconTab(Node icon, Node content) {
        tabs.add(new Tab(null, icon, content));
    }

    private final ObservableList<Tab> tabs = FXCollections.observableArrayList();

    public final ObservableList<Tab> getTabs() {
        return tabs;
    }

    private final ObjectProperty<Tab> selectedTab = new SimpleObjectProperty<>(this, "selectedTab");

    public final ObjectProperty<Tab> selectedTabProperty() {
        return selectedTab;
    }

    public final Tab getSelectedTab() {
        return selectedTab.get();
    }

    private final BooleanProperty fillHeader = new SimpleBooleanProperty(this, "fillHeader");

    public final void setFillHeader(boolean fill) {
        fillHeader.set(fill);
        header.getChildren().forEach(button -> HBox.setHgrow(button, fill ? Priority.ALWAYS : Priority.NEVER));
    }
}
