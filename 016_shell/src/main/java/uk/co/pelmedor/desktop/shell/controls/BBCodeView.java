/*
 * Control that displays BBCode-formatted markup held in its text property, leaving the parsing and
 * node building to its default skin. The constructor adds a style class and loads a stylesheet
 * found beside this class.
 */
package uk.co.pelmedor.desktop.shell.controls;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

public class BBCodeView extends Control {
  public BBCodeView() {
    super();

    getStyleClass().add("bbcode-view");
    // The stylesheet must sit next to this class on the classpath, because getResource returns
    // null for a missing resource and construction would then fail.
    getStylesheets()
        .add(BBCodeView.class.getResource("bbcode-view.css").toExternalForm());
  }

  @Override
  protected Skin<?> createDefaultSkin() {
    return new BBCodeViewSkin(this);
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
}
