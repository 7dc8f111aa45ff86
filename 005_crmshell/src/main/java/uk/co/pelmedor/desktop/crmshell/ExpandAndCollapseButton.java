/*
 * A small icon button whose icon follows its expanded flag: a minus icon while expanded and a plus
 * icon while collapsed.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.kordamp.ikonli.materialdesign.MaterialDesign;

public class ExpandAndCollapseButton extends SmallIconButton {

  public ExpandAndCollapseButton() {
    this.getStyleClass().add("expand-button");
    // Because the icon is bound, it changes only through setExpanded or expandedProperty; setting
    // the icon directly on this button would fail while the binding is in place.
    this.iconProperty().bind(
        Bindings.createObjectBinding(() -> this.isExpanded() ? MaterialDesign.MDI_MINUS : MaterialDesign.MDI_PLUS, this.expandedProperty()));
  }

  public ExpandAndCollapseButton(Type type) {
    this();
    this.setType(type);
  }

  private final BooleanProperty expanded = new SimpleBooleanProperty(this, "expanded");
  public final boolean isExpanded() { return expanded.get(); }
  public final BooleanProperty expandedProperty() { return expanded; }
  public final void setExpanded(boolean expanded) { this.expanded.set(expanded); }
}
