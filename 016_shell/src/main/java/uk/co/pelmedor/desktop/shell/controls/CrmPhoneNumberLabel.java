/*
 * Phone number label that shows its displayed text in a wrapping tooltip and offers a right-click
 * menu for copying the number. The context menu is created on the first request and reused
 * afterwards. Its item label is bound to copyMenuItemText, which defaults to "Copy". The copied
 * string comes from copyContentSupplier, which by default returns the number in E.164 form rather
 * than the formatted text on screen.
 */
package uk.co.pelmedor.desktop.shell.controls;

import com.dlsc.phonenumberfx.PhoneNumberLabel;

import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Cursor;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class CrmPhoneNumberLabel extends PhoneNumberLabel {
  private final Tooltip tooltip = new Tooltip();
  private javafx.scene.control.MenuItem copyItem;

  public CrmPhoneNumberLabel() {
    super();
    init();
  }

  private void init() {
    getStyleClass().add("crm-phone-number-label");
    setCursor(Cursor.HAND);

    // The tooltip follows the label text and wraps at 400 pixels, so a clipped number can still be
    // read in full.
    tooltip.textProperty().bind(textProperty());
    tooltip.setWrapText(true);
    tooltip.setMaxWidth(400);
    setTooltip(tooltip);

    setOnContextMenuRequested((evt) -> {
      ContextMenu contextMenu = getContextMenu();
      // Only the first request builds the menu, and it is then stored with setContextMenu. An
      // existing menu, including one set from outside, is shown without adding a copy item.
      if (contextMenu == null) {
        copyItem = new MenuItem();
        copyItem.textProperty().bind(copyMenuItemTextProperty());
        contextMenu = new ContextMenu(copyItem);
        copyItem.setOnAction(event -> {
          // The supplier is looked up at click time, so replacing it later takes effect on the
          // next copy.
          UIUtil.copyToClipboard(CrmPhoneNumberLabel.this, getCopyContentSupplier().get());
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
      new SimpleObjectProperty<>(this, "copyContentProvider", () -> getE164PhoneNumber());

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
