/*
 * Builds a preconfigured PrettyScrollPane for drawer content. It wraps the content in a styled
 * StackPane whose right padding follows the visibility of the vertical scroll bar.
 */
package uk.co.pelmedor.desktop.shell.util;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.controls.PrettyScrollPane;

public class ScrollPaneUtil {

  /**
   * Scroll pane to be used within drawers.
   *
   * @param content The component to place into the scroll pane.
   */
  public static PrettyScrollPane drawerScrollPane(Node content, Shell shell) {

    // The padding and CSS class go on the wrapper, so the caller's node keeps its own padding.
    StackPane contentWrapper = new StackPane(content);
    contentWrapper.getStyleClass().add("scrollpane-content-wrapper");

    PrettyScrollPane scrollPane = new PrettyScrollPane(contentWrapper);

    // The binding recomputes on each visibility change: 20 pixels of right padding while the bar
    // is visible, zero while hidden.
    contentWrapper.paddingProperty()
        .bind(
            Bindings.createObjectBinding(
                () -> scrollPane.getVerticalScrollBar().isVisible()
                    ? new Insets(0, 20, 0, 0)
                    : new Insets(0, 0, 0, 0),
                scrollPane.getVerticalScrollBar().visibleProperty()
            )
        );
    scrollPane.setAlwaysShowFullShadow(false);
    scrollPane.setAlwaysShowVerticalScrollBar(false);
    scrollPane.setPannable(true);
    scrollPane.setFitToWidth(true);
    // With both fit flags set, the wrapper is stretched to fill the viewport.
    scrollPane.setFitToHeight(true);
    scrollPane.setShowScrollButtons(true);
    scrollPane.setVerticalScrollBarPadding(new Insets(0, 0, 5, 0));
    scrollPane.setShowShadow(false);
    return scrollPane;
  }

}
