/*
 * Floating action button that toggles an expanded state when clicked and, while expanded, shows a
 * row of sub nodes to its left. The button's text and graphic mirror this pane's properties. The
 * sub-node list is copied into an HBox whose visibility follows the expanded flag. Because that
 * HBox is unmanaged, layoutChildren positions it by hand outside the pane's own bounds. The
 * "selected" pseudo-class tracks the expanded state so CSS can style the open button.
 */
package uk.co.pelmedor.desktop.shell.controls;

import jakarta.inject.Inject;

import javafx.beans.binding.Bindings;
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
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class ExpandableActionButton extends StackPane {
  public static final String EXPANDABLE_ACTION_BUTTON_CHILD = "expandable-action-button-child";

  private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

  private final HBox hBox = new HBox();

  @Inject
  public ExpandableActionButton() {
    getStyleClass().addAll("expandable-action-button");

    // Capping the maximum size at the preferred size stops the pane from stretching, so it stays
    // the size of the button.
    setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);

    expandedProperty()
        .addListener(it -> pseudoClassStateChanged(SELECTED, isExpanded()));

    FloatingActionButton button = new FloatingActionButton();
    button.setOnMouseClicked(evt -> {
      setExpanded(!isExpanded());
    });
    button.textProperty().bind(textProperty());
    button.graphicProperty().bind(graphicProperty());

    // Content binding keeps the HBox children in step with subNodes. Because subNodes is a list
    // property, swapping in a new list with setSubNodes is passed on as a list change as well.
    Bindings.bindContent(hBox.getChildren(), subNodes);
    hBox.getStyleClass().add("sub-nodes-container");
    // Visibility follows expanded, and each change requests a layout so the row is placed when it
    // appears. Leaving the HBox unmanaged keeps its width out of the pane's preferred size.
    hBox.visibleProperty().bind(expandedProperty());
    hBox.visibleProperty().addListener(it -> requestLayout());
    hBox.setManaged(false);

    setAlignment(Pos.CENTER);

    // The HBox is added first so the button is drawn on top of it.
    getChildren().setAll(hBox, button);
  }

  private final BooleanProperty expanded =
      new SimpleBooleanProperty(this, "expanded");

  public boolean isExpanded() {
    return expanded.get();
  }

  public BooleanProperty expandedProperty() {
    return expanded;
  }

  public void setExpanded(boolean expanded) {
    this.expanded.set(expanded);
  }

  private final ObjectProperty<Node> graphic =
      new SimpleObjectProperty<>(this, "graphic");

  public Node getGraphic() {
    return graphic.get();
  }

  public ObjectProperty<Node> graphicProperty() {
    return graphic;
  }

  public void setGraphic(Node graphic) {
    this.graphic.set(graphic);
  }

  private final StringProperty text = new SimpleStringProperty(this, "text");

  public String getText() {
    return text.get();
  }

  public StringProperty textProperty() {
    return text;
  }

  public void setText(String text) {
    this.text.set(text);
  }

  @Override
  protected void layoutChildren() {
    super.layoutChildren();
    // the unmanaged sub nodes are placed to the left of the button, vertically centered
    if (hBox.isVisible()) {
      // The row is placed at x = -pw, which puts it just left of the pane, and centered
      // vertically. For example, with a pane height of 56 and a row height of 40, y = (56 - 40) /
      // 2 = 8. Nothing is placed while the row is hidden.
      double pw = hBox.prefWidth(-1);
      double ph = hBox.prefHeight(-1);
      hBox.resizeRelocate(-pw, (getHeight() - hBox.prefHeight(-1)) / 2.0, pw,
          ph);
    }
  }

  private final ListProperty<Node> subNodes =
      new SimpleListProperty<>(this, "subNodes",
          FXCollections.observableArrayList());

  public ObservableList<Node> getSubNodes() {
    return subNodes.get();
  }

  public ListProperty<Node> subNodesProperty() {
    return subNodes;
  }

  public void setSubNodes(ObservableList<Node> subNodes) {
    this.subNodes.set(subNodes);
  }
}
