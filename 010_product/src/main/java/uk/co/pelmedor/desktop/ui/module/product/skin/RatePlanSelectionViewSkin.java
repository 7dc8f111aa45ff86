/*
 * Shows a searchable list of rate plans and keeps its selection matched with the
 * RatePlanSelectionView. The view's rate plans pass through a SortedList and then a FilteredList,
 * whose predicate is reset on each keystroke in the search field. Selection is copied both ways
 * between the list's selection model and the view's selected rate plans, with the syncing flag
 * stopping each copy from echoing back. Cells show the plan name above its property type and
 * status.
 */
package uk.co.pelmedor.desktop.ui.module.product.skin;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Separator;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.shell.controls.PrettyListView;
import uk.co.pelmedor.desktop.ui.module.product.util.ProductStatusUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.PropertyTypeUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.RatePlanTypeUtil;
import uk.co.pelmedor.desktop.ui.module.product.views.RatePlanSelectionView;

public class RatePlanSelectionViewSkin<T extends RatePlanLite> extends SkinBase<RatePlanSelectionView<T>> {

    /**
     * Kept as a field so filter can swap its predicate; until the first keystroke it has none and
     * shows every plan.
     */
    private final FilteredList<T> filteredList;
    private final CrmSearchTextField filterField = new CrmSearchTextField();
    /**
     * True while one side's selection is being copied into the other; both directions check it so
     * the change events caused by the copy are ignored.
     */
    private boolean syncing;

    public RatePlanSelectionViewSkin(RatePlanSelectionView<T> view) {
        super(view);

        // The history id is built from the view id, so each selection view keeps its own search
        // history.
        filterField.setHistoryId("rate-plan-selection-" + view.getViewId());
        filterField.setShell(view.getShell());
        filterField.setPromptText("Search rate plans ...");
        filterField.textProperty().addListener((Observable it) -> filter());
        filterField.setMaxWidth(Double.MAX_VALUE);

        SortedList<T> sortedList = new SortedList<>(view.getRatePlans());
        this.filteredList = new FilteredList<>(sortedList);

        PrettyListView<T> listView = new PrettyListView<>();
        listView.setItems(filteredList);
        listView.setCellFactory(e -> new RatePlanListCell<>());
        // Bound before the preselection is applied, so the view's mode already decides how many
        // plans can be picked.
        listView.getSelectionModel().selectionModeProperty().bind(view.selectionModeProperty());
        // Synced both ways so the view's selected rate plans and the list's selected items always
        // hold the same plans; the view's preselection is applied first.
        selectInList(listView, view.getSelectedRatePlans());
        listView.getSelectionModel().getSelectedItems().addListener((ListChangeListener<T>) c -> {
            if (!syncing) {
                syncing = true;
                try {
                    // Replaces the view's whole selection with the list's selected items rather
                    // than applying the change step by step.
                    view.getSelectedRatePlans().setAll(listView.getSelectionModel().getSelectedItems());
                } finally {
                    syncing = false;
                }
            }
        });
        view.getSelectedRatePlans().addListener((ListChangeListener<T>) c -> selectInList(listView, view.getSelectedRatePlans()));

        VBox vBox = new VBox(filterField, listView);
        vBox.getStyleClass().add("container");
        vBox.setFillWidth(true);
        VBox.setVgrow(listView, Priority.ALWAYS);
        getChildren().add(vBox);
    }

    private void selectInList(PrettyListView<T> listView, List<T> plans) {
        if (syncing) {
            return;
        }
        syncing = true;
        try {
            // While this clears and reselects, the list listener fires but returns at once because
            // syncing is true, so the view's list is not overwritten halfway through. In single
            // selection mode each select replaces the last, so only the final plan stays selected.
            listView.getSelectionModel().clearSelection();
            plans.forEach(plan -> listView.getSelectionModel().select(plan));
        } finally {
            syncing = false;
        }
    }

    private void filter() {
        // Case-insensitive substring match on the name; an empty search matches every named plan,
        // while a plan with a null name never matches.
        filteredList.setPredicate(ratePlan -> StringUtils.containsIgnoreCase(ratePlan.getName(), filterField.getText()));
    }

    static class RatePlanListCell<T extends RatePlanLite> extends ListCell<T> {
        /**
         * Shared by all cells, so the display name helpers are created once rather than per cell.
         */
        private static final RatePlanTypeUtil ratePlanTypeUtil = new RatePlanTypeUtil();
        private static final PropertyTypeUtil propertyTypeUtil = new PropertyTypeUtil();
        private static final ProductStatusUtil statusUtil = new ProductStatusUtil();
        private final Label nameLabel = new Label();
        private final Label propertyTypeLabel = new Label();
        private final Label statusLabel = new Label();
        private final Label propertyTypePrefix = new Label();
        private final Label statusPrefix = new Label();
        private final Separator separator = new Separator(Orientation.VERTICAL);

        public RatePlanListCell() {
            getStyleClass().add("rate-plan-cell");
            nameLabel.getStyleClass().add("name-label");
            propertyTypePrefix.getStyleClass().add("prefix");
            statusPrefix.getStyleClass().add("prefix");
            HBox.setMargin(separator, new Insets(0, 15, 0, 15));
            HBox hBox = new HBox(propertyTypePrefix, propertyTypeLabel, separator, statusPrefix, statusLabel);
            hBox.getStyleClass().add("rate-plan-info-box");
            VBox vBox = new VBox(nameLabel, hBox);
            vBox.getStyleClass().add("container");
            vBox.setFillWidth(true);
            setGraphic(vBox);
            // Only the graphic is shown, so all text goes through the labels inside it.
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        }

        @Override
        protected void updateItem(T item, boolean empty) {
            super.updateItem(item, empty);
            // Cells are reused, so empty cells blank every label and hide the separator to avoid
            // showing an earlier plan's data.
            if (empty || item == null) {
                nameLabel.setText("");
                propertyTypeLabel.setText("");
                statusLabel.setText("");
                propertyTypePrefix.setText("");
                statusPrefix.setText("");
                separator.setVisible(false);
            } else {
                nameLabel.setText(item.getName());
                propertyTypeLabel.setText(propertyTypeUtil.getDisplayName(item.getPropertyType()));
                statusLabel.setText(statusUtil.getDisplayName(item.getStatus()));
                propertyTypePrefix.setText("PROPERTY TYPE: ");
                statusPrefix.setText("STATUS: ");
                separator.setVisible(true);
            }
        }
    }
}
