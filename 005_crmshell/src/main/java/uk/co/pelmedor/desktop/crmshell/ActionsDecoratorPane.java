/*
 * Wraps any content in a StackPane and overlays a small row of delete, edit and expand/collapse
 * buttons, placed according to buttonPosition. Edit and delete appear only while their Runnable is
 * non-null, and expand appears only while showExpandButton is true. Hidden buttons are also
 * unmanaged, so they take no space. The expanded flag is shared two-way with the expand button.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

public class ActionsDecoratorPane extends StackPane {

    /**
     * This is the overlay row of buttons. It is kept as the topmost child so that content cannot
     * cover it.
     */
    private final HBox buttonContainer;
    private final BooleanProperty expanded = new SimpleBooleanProperty(this, "expanded");
    private final ObjectProperty<Pos> buttonPosition = new SimpleObjectProperty<>(this, "buttonPosition", Pos.TOP_RIGHT);
    public final ObjectProperty<Runnable> onEdit = new SimpleObjectProperty<>(this, "onEdit");
    public final ObjectProperty<Runnable> onDelete = new SimpleObjectProperty<>(this, "onDelete");
    private final BooleanProperty showExpandButton = new SimpleBooleanProperty(this, "showExpandButton");

    /**
     * The content is added after the no-argument constructor has placed the button row, so toFront
     * moves the row back above the content.
     */
    public ActionsDecoratorPane(Node... content) {
        this();

        getChildren().addAll(content);
        buttonContainer.toFront();
    }

    public ActionsDecoratorPane() {
        getStyleClass().add("actions-decorator-pane");

        ExpandAndCollapseButton expandAndCollapseButton = new ExpandAndCollapseButton(SmallIconButton.Type.TRANSPARENT);
        expandAndCollapseButton.visibleProperty().bind(showExpandButtonProperty());
        expandAndCollapseButton.managedProperty().bind(showExpandButtonProperty());
        expandAndCollapseButton.expandedProperty().bindBidirectional(expandedProperty());
        // A click flips the pane's expanded flag, and the bidirectional binding then updates the
        // button's own expanded state.
        expandAndCollapseButton.setOnAction(evt -> setExpanded(!isExpanded()));

        EditButton editButton = new EditButton(SmallIconButton.Type.TRANSPARENT);
        editButton.visibleProperty().bind(onEditProperty().isNotNull());
        editButton.managedProperty().bind(onEditProperty().isNotNull());
        editButton.setOnAction(evt -> getOnEdit().run());

        Button deleteButton = new DeleteButton(SmallIconButton.Type.TRANSPARENT);
        deleteButton.visibleProperty().bind(onDeleteProperty().isNotNull());
        deleteButton.managedProperty().bind(onDeleteProperty().isNotNull());
        deleteButton.setOnAction(evt -> getOnDelete().run());

        buttonContainer = new HBox(deleteButton, editButton, expandAndCollapseButton);
        buttonContainer.getStyleClass().add("button-container");
        // Capping the maximum size at the preferred size stops the StackPane from stretching the
        // row over the whole content. The row stays a compact strip at the chosen position.
        buttonContainer.setMaxSize(USE_PREF_SIZE, USE_PREF_SIZE);
        getChildren().add(buttonContainer);

        buttonPositionProperty().addListener(observable -> updateButtonContainer());
        // This is applied once here because the listener reacts only to later changes. The default
        // position is TOP_RIGHT.
        updateButtonContainer();
    }

    /**
     * The StackPane alignment places the row within the pane, and the HBox alignment places the
     * buttons within the row.
     */
    private void updateButtonContainer() {
        Pos pos = getButtonPosition();
        buttonContainer.setAlignment(pos);
        StackPane.setAlignment(buttonContainer, pos);
    }

    public boolean isExpanded() {
        return expanded.get();
    }

    public BooleanProperty expandedProperty() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded.set(expanded);
    }

    public Pos getButtonPosition() {
        return buttonPosition.get();
    }

    public ObjectProperty<Pos> buttonPositionProperty() {
        return buttonPosition;
    }

    public void setButtonPosition(Pos buttonPosition) {
        this.buttonPosition.set(buttonPosition);
    }

    public Runnable getOnEdit() {
        return onEdit.get();
    }

    public ObjectProperty<Runnable> onEditProperty() {
        return onEdit;
    }

    public void setOnEdit(Runnable onEdit) {
        this.onEdit.set(onEdit);
    }

    public Runnable getOnDelete() {
        return onDelete.get();
    }

    public ObjectProperty<Runnable> onDeleteProperty() {
        return onDelete;
    }

    public void setOnDelete(Runnable onDelete) {
        this.onDelete.set(onDelete);
    }

    public BooleanProperty showExpandButtonProperty() {
        return showExpandButton;
    }

    public boolean isShowExpandButton() {
        return showExpandButton.get();
    }

    public void setShowExpandButton(boolean showExpandButton) {
        this.showExpandButton.set(showExpandButton);
    }

    @Override
    protected void layoutChildren() {
        // Children added after construction would otherwise be drawn above the row. Bringing the
        // row to the front on every layout pass keeps the buttons clickable.
        super.layoutChildren();

        buttonContainer.toFront();
    }
}
