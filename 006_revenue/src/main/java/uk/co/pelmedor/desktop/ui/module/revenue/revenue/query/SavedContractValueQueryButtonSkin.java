/*
 * Draws the saved-query control as a "Saved Filters" button that opens a popup with one selectable
 * row per saved query and an APPLY button below them. Clicking a row stores that row in
 * selectedItem. This moves the row's selected pseudo-class and enables APPLY. Applying passes the
 * row's query to the control's onApply callback, then clears the selection and closes the popup.
 * build() regenerates the rows whenever the control's item list changes, including removals made
 * through a row's trash icon.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import com.dlsc.gemsfx.skins.CustomComboBoxSkinBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class SavedContractValueQueryButtonSkin extends CustomComboBoxSkinBase<SavedContractValueQueryButton> {

    private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

    private final VBox contentPane = new VBox();

    private final Button applyButton = new Button("APPLY");

    /**
     * Holds the highlighted row node rather than the query, so the listener below can toggle
     * pseudo-classes on the old and new rows; null means nothing is chosen.
     */
    private final ObjectProperty<SavedQueryCell> selectedItem = new SimpleObjectProperty<>();

    public SavedContractValueQueryButtonSkin(SavedContractValueQueryButton control) {
        super(control);

        control.getStyleClass().add("saved-query-combo-box");

        FontIcon icon = new FontIcon(CrmIcon.OPEN_DOWN);
        icon.setIconSize(18);

        Button button = new Button("Saved Filters");
        button.setGraphic(icon);
        button.setContentDisplay(ContentDisplay.RIGHT);
        // Each opening starts with no row chosen, so APPLY stays disabled until the user picks
        // one.
        button.setOnAction(evt -> {
            selectedItem.set(null);
            show();
        });
        // Binding managed to visible makes the hidden button take no layout space; it hides
        // whenever the item list is empty.
        button.managedProperty().bind(button.visibleProperty());
        button.visibleProperty().bind(Bindings.isNotEmpty(control.getItems()));

        // Any list change, including a trash-icon removal, rebuilds every row from scratch.
        control.getItems().addListener((Observable obs) -> build());

        contentPane.getStyleClass().add("saved-query-combo-box-content");

        applyButton.setOnAction(evt -> {
            // The disable binding below stops this from running through the UI while selectedItem
            // is null, so .item is read from a chosen row.
            Optional.ofNullable(getSkinnable().getOnApply())
                    .ifPresent(c -> c.accept(selectedItem.get().item));
            selectedItem.set(null);
            hide();
        });
        applyButton.disableProperty().bind(Bindings.isNull(selectedItem));

        selectedItem.addListener((obs, oldV, newV) -> {
            if (oldV != null) {
                oldV.pseudoClassStateChanged(SELECTED, false);
            }
            if (newV != null) {
                newV.pseudoClassStateChanged(SELECTED, true);
            }
        });

        getChildren().add(button);

        // Populates rows for items present before the skin existed; the listener only covers later
        // changes.
        build();
    }

    /**
     * Creates one cell per query in list order and appends the APPLY row last, reusing the same
     * applyButton node inside a new HBox each time. With no queries left, the selection is cleared
     * and the popup hidden, leaving only the APPLY row.
     */
    private void build() {
        List<Node> items = new ArrayList<>();

        for (SavedContractValueQuery item : getSkinnable().getItems()) {
            items.add(new SavedQueryCell(item));
        }

        if (items.isEmpty()) {
            selectedItem.set(null);
            hide();
        }

        HBox cell = new HBox(applyButton);
        cell.setPadding(new Insets(12));
        cell.setAlignment(Pos.CENTER);
        items.add(cell);

        // setAll swaps the children in one change, dropping the previous cells and the old APPLY
        // row.
        contentPane.getChildren().setAll(items);
    }

    /**
     * Returns the same pane every time; build() only changes its children.
     */
    @Override
    protected Node getPopupContent() {
        return contentPane;
    }

    /**
     * One popup row: a name label pushed left by a growing spacer, with a trash icon on the right.
     * It is an inner class so it can reach selectedItem and the skinnable.
     */
    private final class SavedQueryCell extends HBox {

        private final SavedContractValueQuery item;

        SavedQueryCell(SavedContractValueQuery item) {
            this.item = item;
            Label label = new Label(item.getName());
            label.setMaxWidth(Double.MAX_VALUE);

            Pane separator = new Pane();

            FontIcon removeIcon = new FontIcon(CrmIcon.TRASHCAN);
            removeIcon.setIconSize(16);
            // Consuming the click keeps it from bubbling to the row handler below, which would
            // otherwise select the row just removed.
            removeIcon.setOnMouseClicked(evt -> {
                if (evt.getButton() == MouseButton.PRIMARY) {
                    getSkinnable().getItems().remove(item);
                    // Clearing only when this row is the selected one keeps APPLY from sending the
                    // deleted query.
                    if (selectedItem.get() == this) {
                        selectedItem.set(null);
                    }
                    evt.consume();
                }
            });

            HBox.setHgrow(separator, Priority.ALWAYS);
            getChildren().addAll(label, separator, removeIcon);

            getStyleClass().add("saved-query-list-cell");

            // A primary click anywhere on the row makes it the selected row; the skin's listener
            // then moves the selected pseudo-class.
            setOnMouseClicked(evt -> {
                if (evt.getButton() == MouseButton.PRIMARY) {
                    selectedItem.set(this);
                    evt.consume();
                }
            });
        }

    }

}
