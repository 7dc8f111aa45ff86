/*
 * Shows the flow list as a vertical split pane: a searchable list on top and a read-only detail
 * section below, which stays hidden until the first flow is selected. Data goes from the dFlows
 * list property to a SortedList ordered by flow counter, then to a FilteredList whose predicate is
 * replaced on every search-text change, and then to the list view. Selecting a flow copies its
 * description, notes and owner into three property items. On the first selection only, the detail
 * pane is revealed and the divider moves to the middle.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.util.FocusUtil;

import jakarta.inject.Inject;

import java.util.Comparator;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.DFlow;
import uk.co.pelmedor.crm.processingpath.dflows.service.client.ProcessingPathDflowsServices;
import uk.co.pelmedor.desktop.crmshell.util.DFlowUtil;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.shell.controls.PrettyListView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;

public class DFlowSelectionView extends SplitPane {

    private final DFlowListView listView;

    @Inject private ProcessingPathDflowsServices processingPathDflowsServices;

    @Inject
    public DFlowSelectionView(CrmShell shell) {
        // The SortedList wraps the ListProperty itself rather than its current list, so a list
        // swapped in through setDFlows still reaches the view. The dFlows field initializer has
        // already run at this point, because field initializers run before the constructor body.
        SortedList<DFlow> sortedList = new SortedList<>(dFlowsProperty());
        // Sorting happens before filtering, so filtered results keep ascending flow-counter order.
        sortedList.setComparator(Comparator.comparingInt(DFlow::getFlowCounter));
        FilteredList<DFlow> filteredList = new FilteredList<>(sortedList);
        CrmSearchTextField searchTextField = new CrmSearchTextField();
        searchTextField.setHistoryId("dflow-searches");
        searchTextField.setShell(shell);
        // Until the text first changes the predicate is null, so every flow is shown.
        searchTextField.textProperty().addListener(
            observable -> filteredList.setPredicate(
                dFlow -> {
                    // With an empty term, contains("") is true for every flow, so all are shown.
                    String searchTerm = searchTextField.getText().toLowerCase();
                    // A leading "d" is stripped so that a term typed with a D prefix is compared
                    // with the number part. A name search such as "delivery" becomes "elivery",
                    // which still matches through contains.
                    if (searchTerm.startsWith("d")) {
                        searchTerm = searchTerm.substring(1);
                    }

                    // A flow matches if either its lower-cased name or its formatted number
                    // contains the term.
                    String formattedFlowNumber = DFlowUtil.formatDflowNumber(dFlow.getFlowCounter()).toLowerCase();
                    return dFlow.getName().toLowerCase().contains(
                        searchTerm)
                    || formattedFlowNumber.contains(searchTerm);
                }));
        FocusUtil.requestFocus(searchTextField);

        listView = new DFlowListView();
        listView.setPrefWidth(800);
        listView.setMaxHeight(Double.MAX_VALUE);
        listView.setItems(filteredList);
        // The placeholder appears whenever the filter leaves no rows.
        listView.setPlaceholder(new DesertView());

        SectionPane topPane = new SectionPane(
            new Separator(Orientation.HORIZONTAL),
            listView);
        topPane.setTitle("Flows");
        topPane.setSubtitle("List of all available flows");
        topPane.setExtras(searchTextField);
        // This is a VBox grow constraint, so the list only takes spare height if the section lays
        // it out in a VBox.
        VBox.setVgrow(listView, Priority.ALWAYS);

        // The three items start empty and read-only, and the selection listener below fills them.
        PropertyView.StringItem descriptionItem = new PropertyView.StringItem("Description", "");
        descriptionItem.setWrapText(true);
        descriptionItem.setEditable(false);

        PropertyView.StringItem notesItem = new PropertyView.StringItem("Notes", "");
        notesItem.setWrapText(true);
        notesItem.setEditable(false);

        PropertyView.StringItem ownerItem = new PropertyView.StringItem("Owner", "");
        ownerItem.setEditable(false);

        PropertyView propertyView = new PropertyView();
        propertyView.getItems().setAll(descriptionItem, ownerItem, notesItem);
        propertyView.setStyle("""
                -fx-background-color: white;""");

        ScrollPane prettyScrollPane = new ScrollPane(propertyView);
        prettyScrollPane.setFitToWidth(true);
        prettyScrollPane.setFitToHeight(true);
        prettyScrollPane.setPrefHeight(350);

        SectionPane bottomPane = new SectionPane(
            prettyScrollPane);
        bottomPane.setTitle("Description");
        // Binding managed to visible means the hidden detail pane takes no layout space at all.
        bottomPane.managedProperty().bind(bottomPane.visibleProperty());
        bottomPane.setVisible(false);

        // The "divider-hide" class and a divider position of 1 keep the split hidden while only
        // the list is showing.
        getStyleClass().addAll("divider-hide", "flow-split-pane");
        setOrientation(Orientation.VERTICAL);
        getItems().setAll(topPane, bottomPane);
        setDividerPositions(1);
        setPrefHeight(900);

        // When the selection is cleared, the pane keeps the details of the last flow shown.
        listView.getSelectionModel().selectedItemProperty().addListener(observable -> {
            DFlow selectedItem = listView.getSelectionModel().getSelectedItem();
            if (selectedItem != null) {
                bottomPane.setTitle("Description of " + DFlowUtil.formatDflowNumber(selectedItem.getFlowCounter()));

                descriptionItem.setValue(selectedItem.getDescription());
                notesItem.setValue(selectedItem.getExternalNotes());
                ownerItem.setValue(selectedItem.getOwner());

                // Only the first selection reveals the pane and resets the divider to 0.5, so
                // later selections keep any divider position the user chose.
                if (!bottomPane.isVisible()) {
                    getStyleClass().remove("divider-hide");
                    bottomPane.setVisible(true);
                    setDividerPositions(0.5);
                }
            }
        });
    }

    public DFlowListView getListView() {
        return listView;
    }

    private final ListProperty<DFlow> dFlows = new SimpleListProperty<>(
        this,
        "dFlows",
        FXCollections.observableArrayList());

    public final ObservableList<DFlow> getDFlows() {
        return dFlows.get();
    }

    public final ListProperty<DFlow> dFlowsProperty() {
        return dFlows;
    }

    public final void setDFlows(ObservableList<DFlow> dflows) {
        this.dFlows.set(dflows);
    }

    /**
     * The list view renders each flow with DFlowListCell and adds its own style class.
     */
    public static class DFlowListView extends PrettyListView<DFlow> {

        public DFlowListView() {
            setCellFactory(view -> new DFlowListCell());
            getStyleClass().add("dflow-list-view");
        }
    }

    /**
     * Lays out one row: the formatted counter on the left with the status label beneath it, and
     * the name (with a DELETED tag on its right) above a version subtitle.
     */
    private static class DFlowListCell extends ListCell<DFlow> {

        private final Label nameLabel = new Label();
        private final Label counterLabel = new Label();
        private final Label subtitleLabel = new Label();
        private final Label statusLabel = new Label();

        private final Label deletedLabel = new Label("DELETED");

        public DFlowListCell() {
            getStyleClass().add("dflow-list-cell");
            nameLabel.getStyleClass().add("name-label");
            counterLabel.getStyleClass().add("counter-label");
            subtitleLabel.getStyleClass().add("subtitle-label");
            statusLabel.getStyleClass().add("dflow-status-label");
            deletedLabel.getStyleClass().add("deleted-label");

            nameLabel.setGraphic(deletedLabel);
            nameLabel.setContentDisplay(ContentDisplay.RIGHT);

            nameLabel.setWrapText(true);

            counterLabel.setGraphic(statusLabel);
            counterLabel.setContentDisplay(ContentDisplay.BOTTOM);
            counterLabel.setMaxHeight(Double.MAX_VALUE);

            statusLabel.setMaxWidth(Double.MAX_VALUE);
            subtitleLabel.setWrapText(true);

            VBox vBox = new VBox(nameLabel, subtitleLabel);
            vBox.setFillWidth(true);
            vBox.getStyleClass().add("vbox");
            vBox.setAlignment(Pos.CENTER_LEFT);
            HBox.setHgrow(vBox, Priority.ALWAYS);

            HBox hBox = new HBox(counterLabel, vBox);
            hBox.getStyleClass().add("hbox");
            hBox.setFillHeight(true);
            // updateItem does not clear the labels for empty rows, so hiding the whole box keeps
            // stale text from a reused cell out of view.
            hBox.visibleProperty().bind(itemProperty().isNotNull());

            // A preferred width of 0 keeps a long name from demanding a wider list, so wrapped
            // text fits the available width.
            setPrefWidth(0);
            setGraphic(hBox);
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        }

        @Override
        protected void updateItem(DFlow item, boolean empty) {
            super.updateItem(item, empty);

            if (item != null && !empty) {
                counterLabel.setText(DFlowUtil.formatDflowNumber(item.getFlowCounter()));
                // Cells are reused, so the style classes are reset each time instead of being
                // added. For the status label this also removes the previous item's status class.
                counterLabel.getStyleClass().setAll("label", "counter-label");
                nameLabel.setText(item.getName());
                subtitleLabel.setText("Version " + item.getVersionNumber());

                statusLabel.setText(item.getStatus().getDescription());
                statusLabel.getStyleClass().setAll("label", "dflow-status-label", EnumUtil.convertToStyleClassName(item.getStatus()));
                // Setting managed as well as visible means a row that is not deleted reserves no
                // space for the tag.
                deletedLabel.setVisible(item.isDeleted());
                deletedLabel.setManaged(item.isDeleted());
            }
        }
    }
}
