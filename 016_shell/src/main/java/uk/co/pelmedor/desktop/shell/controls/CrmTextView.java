/*
 * Text view that, after each copy to the clipboard, fires a notification event that bubbles up to
 * shell listeners.
 */
package uk.co.pelmedor.desktop.shell.controls;

import com.dlsc.gemsfx.TextView;

import uk.co.pelmedor.desktop.shell.NotificationEvent;
import uk.co.pelmedor.desktop.shell.ShellNotification;

public class CrmTextView extends TextView {
  public CrmTextView() {
    getStyleClass().add("crm-text-view");
  }

  public CrmTextView(String text) {
    super(text);
    getStyleClass().add("crm-text-view");
  }

  @Override
  public void copySelection() {
    super.copySelection();
    fireEvent(new NotificationEvent(ShellNotification.NotificationType.INFORMATION, "Copied to clipboard", getSelectedText()));
  }
  
  @Override
  public void copyAll() {
    super.copyAll();
    // The notification preview is cut to at most 300 characters, so a 1000-character text shows
    // only its first 300, while the clipboard still gets the full text.
    fireEvent(new NotificationEvent(ShellNotification.NotificationType.INFORMATION, "Copied to clipboard", getText().substring(0, Math.min(300, getText().length()))));
  }
}
