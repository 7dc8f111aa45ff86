/*
 * A vertical view that stacks a screenshot toolbar, a header with segmented toggle buttons and,
 * once a tab is selected, that tab's content. Changes to the tab list rebuild the toggle buttons
 * in tab-index order. Clicking a toggle selects the visible tab whose text matches. Selecting a
 * tab swaps in content from its supplier, updates the toggles to match and stores the tab text in
 * the shell configuration. loadState reads that stored text back to restore the last tab. Tabs and
 * buttons are matched only by text, so with duplicate texts the first visible match in list order
 * wins.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.controls.ScreenshotToolBar;

public class TabbedView extends VBox {

    private final SectionPaneWithSegmentedButton headerView = new SectionPaneWithSegmentedButton();

    private final CrmShell shell;
    private final ScreenshotToolBar screenshotToolBar;

    @Inject
    public TabbedView(CrmShell shell) {

        this.shell = shell;

        getStyleClass().add("tabbed-view");

        // The cast picks the invalidation overload, since a one-argument lambda would otherwise
        // also fit ListChangeListener and not compile.
        tabsProperty().addListener((InvalidationListener) it -> updateView());

        headerView.titleProperty().bind(titleProperty());
        headerView.subtitleProperty().bind(subtitleProperty());
        headerView.extrasProperty().bind(extrasProperty());

        screenshotToolBar = new ScreenshotToolBar(shell, this);

        // Ignores a null or hidden selection and leaves the current content in place; otherwise it
        // calls the content supplier on every selection and replaces the third child with its
        // result.
        selectedTabProperty().addListener(it -> {

            Tab selectedTab = getSelectedTab();
            if (selectedTab != null && selectedTab.isVisible()) {
                getChildren().setAll(screenshotToolBar, headerView, selectedTab.getContentSupplier().get());

                // Toggle text is bound to tab text in updateView, so comparing texts finds the
                // button that belongs to the selected tab.
                for(var button : headerView.getToggleButtons()) {
                    button.setSelected(button.getText().equals(selectedTab.getText()));
                }

                // Remembers the choice under the per-class key so loadState can restore it; this
                // runs on every visible selection, including the one made by loadState.
                shell.getConfiguration().setProperty(getWorkspaceIdentifier(), selectedTab.getText());
            }
        });

        // A null selected toggle, as when the selected button is clicked again, is ignored, so the
        // current tab stays selected.
        headerView.getToggleGroup().selectedToggleProperty().addListener(it -> {
            ToggleButton selectedToggleButton = (ToggleButton)headerView.getToggleGroup().getSelectedToggle();
            if(selectedToggleButton != null) {
                for(var tab : getTabs()) {
                    if(tab.isVisible() && tab.getText().equals(selectedToggleButton.getText())) {
                        setSelectedTab(tab);
                        break;
                    }
                }
            }
        });

        // Only toolbar and header at first; the content node is added by the selected-tab listener
        // on the first selection.
        getChildren().addAll(screenshotToolBar, headerView);
    }

    /***************************************************************************
     *
     * Derived Properties
     *
     **************************************************************************/

    public SectionPaneWithSegmentedButton getHeaderView() {
        return headerView;
    }

    public CrmShell getShell() {
        return shell;
    }

    /***************************************************************************
     *
     * Saving/Loading State
     *
     **************************************************************************/

    private String getWorkspaceIdentifier() {
        // Splits the runtime class name at case changes. For example, "CustomerTabbedView" becomes
        // "Customer-Tabbed-View" and then the key "drawers.customer-tabbed-view.tab", so each
        // subclass stores its own last tab.
        String name = Arrays.stream(StringUtils.splitByCharacterTypeCamelCase(getClass().getSimpleName())).collect(Collectors.joining("-"));
        return "drawers." + name.toLowerCase() + ".tab";
    }

    /**
     * Must be called after the tabs are added, since it searches getTabs(); with no saved text, or
     * no visible tab matching it, it falls back to the first tab in list order, not in index
     * order.
     */
    public void loadState() {

        Tab selectTab = null;

        var lastTab = shell.getConfiguration().getString(getWorkspaceIdentifier());
        if(lastTab != null) {
            for(var tab : getTabs()) {
                if(Objects.equals(tab.getText(), lastTab) && tab.isVisible()) {
                    selectTab = tab;
                    break;
                }
            }
        }

        if(selectTab != null) {
            setSelectedTab(selectTab);
        } else {
            if(!getTabs().isEmpty()) {
                setSelectedTab(getTabs().getFirst());
            }
        }
    }

    /***************************************************************************
     *
     * View Management
     *
     **************************************************************************/

    private void updateView() {

        // Sorts a copy so the observable list itself is not reordered, which would fire its
        // listener again and change the order callers see.
        var buildOrderList = new ArrayList<>(tabs);
        Collections.sort(buildOrderList);

        headerView.getToggleButtons().clear();

        buildOrderList.forEach(tab -> {
            ToggleButton button = new ToggleButton();
            // Bound rather than copied, so later changes to a tab's text, graphic or visibility
            // show on its button without a rebuild; a hidden tab's button is also unmanaged and
            // takes no space.
            button.visibleProperty().bind(tab.visibleProperty());
            button.managedProperty().bind(tab.visibleProperty());
            button.textProperty().bind(tab.textProperty());
            button.graphicProperty().bind(tab.graphicProperty());
            headerView.getToggleButtons().add(button);
        });
    }

    /***************************************************************************
     *
     * Properties
     *
     **************************************************************************/

    // --- title
    public String getTitle() {
        return title.get();
    }
    public StringProperty titleProperty() {
        return title;
    }
    public void setTitle(String value) {
        title.set(value);
    }
    private final StringProperty title = new SimpleStringProperty(this, "title");

    // --- subtitle
    public String getSubtitle() {
        return subtitle.get();
    }
    public StringProperty subtitleProperty() {
        return subtitle;
    }
    public void setSubtitle(String value) {
        subtitle.set(value);
    }
    private final StringProperty subtitle = new SimpleStringProperty(this, "subtitle");

    // --- extras
    public Node getExtras() {
        return extras.get();
    }

    public ObjectProperty<Node> extrasProperty() {
        return extras;
    }

    public void setExtras(Node value) {
        extras.set(value);
    }

    private final ObjectProperty<Node> extras = new SimpleObjectProperty<>(this, "extras");

    // --- selectedTab
    public Tab getSelectedTab() {
        return selectedTab.get();
    }

    public ObjectProperty<Tab> selectedTabProperty() {
        return selectedTab;
    }

    public void setSelectedTab(Tab value) {
        selectedTab.set(value);
    }

    private final ObjectProperty<Tab> selectedTab = new SimpleObjectProperty<>(this, "selectedTab");

    // --- tabs
    public ObservableList<Tab> getTabs() {
        return tabs.get();
    }

    public ListProperty<Tab> tabsProperty() {
        return tabs;
    }

    public void setTabs(ObservableList<Tab> value) {
        tabs.set(value);
    }

    private final ListProperty<Tab> tabs = new SimpleListProperty<>(this, "tabs", FXCollections.observableArrayList());

    /***************************************************************************
     *
     * Tab object
     *
     **************************************************************************/

    public static class Tab implements Comparable<Tab> {

        /**
         * A plain int, not a property, so changing it after the tab is added has no effect until
         * the tab list changes and the buttons are rebuilt.
         */
        private int index;

        public Tab() {
            this(null, null);
        }

        public Tab(String text) {
            this(text, null);
        }

        public Tab(String text, Node graphic) {
            setText(text);
            setGraphic(graphic);
        }

        // --- visible
        public boolean isVisible() {
            return visible.get();
        }

        public BooleanProperty visibleProperty() {
            return visible;
        }

        public void setVisible(boolean value) {
            visible.set(value);
        }

        /**
         * Tabs start visible; only visible tabs can be selected through the toggles or restored by
         * loadState.
         */
        private final BooleanProperty visible = new SimpleBooleanProperty(this, "visible", true);

        // --- contentSupplier
        public Supplier<? extends Node> getContentSupplier() {
            return contentSupplier.get();
        }

        public ObjectProperty<Supplier<? extends Node>> contentSupplierProperty() {
            return contentSupplier;
        }

        public void setContentSupplier(Supplier<? extends Node> value) {
            contentSupplier.set(value);
        }

        /**
         * Has to be set before the tab is first selected, because the selection listener calls
         * get() on it directly.
         */
        private final ObjectProperty<Supplier<? extends Node>> contentSupplier = new SimpleObjectProperty<>();

        // --- graphic
        public Node getGraphic() {
            return graphic.get();
        }

        public ObjectProperty<Node> graphicProperty() {
            return graphic;
        }

        public void setGraphic(Node value) {
            graphic.set(value);
        }

        private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");

        // --- text
        public String getText() {
            return text.get();
        }

        public StringProperty textProperty() {
            return text;
        }

        public void setText(String value) {
            text.set(value);
        }

        private final StringProperty text = new SimpleStringProperty(this, "text");

        // --- index (used for ordering)
        public int getIndex() {
            return index;
        }

        public void setIndex(int value) {
            index = value;
        }

        @Override
        public int compareTo(Tab o) {
            // Tabs with equal indexes keep their list order because Collections.sort is stable;
            // with the default index 0 on every tab, buttons appear in list order.
            return Integer.compare(getIndex(), o.getIndex());
        }
    }
}
