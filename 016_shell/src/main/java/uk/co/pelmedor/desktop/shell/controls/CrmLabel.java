/*
 * Label that shows its full text in a wrapping tooltip and offers a right-click menu for copying
 * to the clipboard. The menu is built on the first context-menu request and reused afterwards. Its
 * item label comes from copyMenuItemText, and the copied string comes from the copyContentSupplier
 * property, which defaults to the label's current text. All three constructors run the same init,
 * so every instance gets the style class, hand cursor, tooltip and menu handler.
 */
package uk.co.pelmedor.desktop.shell.controls;

import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class CrmLabel extends Label {
  private final Tooltip tooltip = new Tooltip();
  private javafx.scene.control.MenuItem copyItem;

  public CrmLabel() {
    super();
    init();
  }

  public CrmLabel(String text) {
    super(text);
    init();
  }

  public CrmLabel(String text, Node graphic) {
    super(text, graphic);
    init();
  }

  private void init() {
    getStyleClass().add("crm-label");
    setCursor(Cursor.HAND);

    // Binding keeps the tooltip in step with the text, which helps when a long value is clipped.
    // Wrapping at 400 pixels stops a long value from making a very wide tooltip.
    tooltip.textProperty().bind(textProperty());
    tooltip.setWrapText(true);
    tooltip.setMaxWidth(400);
    setTooltip(tooltip);

    setOnContextMenuRequested((evt) -> {
      ContextMenu contextMenu = getContextMenu();
      // The menu is built only when none is set yet. Later requests reuse it, and a menu assigned
      // from outside is shown as it is, with no copy item added.
      if (contextMenu == null) {
        copyItem = new MenuItem();
        // The item label is bound rather than copied, so changing copyMenuItemText after the menu
        // exists still updates it.
        copyItem.textProperty().bind(copyMenuItemTextProperty());
        contextMenu = new ContextMenu(copyItem);
        copyItem.setOnAction(event -> {
          // The supplier is read and called at click time, so a supplier replaced after the menu
          // was built is still the one used. With the default supplier the text copied is whatever
          // the label shows at that moment.
          UIUtil.copyToClipboard(CrmLabel.this, getCopyContentSupplier().get());
        });
        setContextMenu(contextMenu);
      }
      contextMenu.show(this, evt.getScreenX(), evt.getScreenY());
    });
  }


  /**
   * The title for the menu item for copying to clipboard
   */
  private final StringProperty copyMenuItemText =
      new SimpleStringProperty(this, "copyMenuItemText", "Copy");

  /**
   * The title for the menu item for copying to clipboard
   * 
   * @return the title
   */
  public final String getCopyMenuItemText() {
    return copyMenuItemText.get();
  }

  public final StringProperty copyMenuItemTextProperty() {
    return copyMenuItemText;
  }

  public final void setCopyMenuItemText(final String copyMenuItemText) {
    this.copyMenuItemText.set(copyMenuItemText);
  }

  /**
   * The supplier of the content to copy to clip board
   */
  private final ObjectProperty<Supplier<String>> copyContentSupplier =
      new SimpleObjectProperty<>(this, "copyContentProvider", () -> getText());

  /**
   * The supplier of the content to copy to clip board
   * 
   * @return the supplier
   */
  public final Supplier<String> getCopyContentSupplier() {
    return copyContentSupplier.get();
  }

  public final ObjectProperty<Supplier<String>> copyContentSupplierProperty() {
    return copyContentSupplier;
  }

  public final void setCopyContentSupplier(Supplier<String> copyContentSupplier) {
    this.copyContentSupplier.set(copyContentSupplier);
  }
}
