/*
 * Skin that rebuilds the view's nodes from its BBCode text on every text change. The parser lays
 * the markup out inside one reused VBox.
 */
package uk.co.pelmedor.desktop.shell.controls;

import atlantafx.base.util.BBCodeParser;

import javafx.scene.control.SkinBase;
import javafx.scene.layout.VBox;

public class BBCodeViewSkin extends SkinBase<BBCodeView> {
  private final VBox container = new VBox();

  public BBCodeViewSkin(BBCodeView view) {
    super(view);
    view.textProperty().subscribe((it) -> updateView());
  }

  private void updateView() {
    // The container is emptied first so nodes from the previous text do not pile up.
    container.getChildren().clear();
    String text = getSkinnable().getText();
    if (text != null) {
      getChildren().setAll(BBCodeParser.createLayout(text, container));
    } else {
      getChildren().clear();
    }
  }
}
