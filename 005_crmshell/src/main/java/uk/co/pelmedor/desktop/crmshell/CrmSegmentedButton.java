/*
 * A segmented button whose toggle buttons share any extra width and never shrink below their
 * preferred size. Each time the button list changes, a listener reapplies the grow and width
 * settings to every button, old and new. Both width computations add the buttons' own widths to
 * the horizontal insets.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.controlsfx.control.SegmentedButton;

@DefaultProperty("buttons")
@SuppressWarnings("unused")
public class CrmSegmentedButton extends SegmentedButton {

    public CrmSegmentedButton() {
        setMinWidth(Region.USE_PREF_SIZE);
        getButtons().addListener((InvalidationListener)it -> {
            getButtons().forEach(button -> {
                HBox.setHgrow(button, Priority.ALWAYS);
                button.setMaxWidth(Double.MAX_VALUE);
                button.setMinWidth(Region.USE_PREF_SIZE);
            });
        });
    }

    protected double computePrefWidth(double h) {
        double width = getInsets().getLeft() + getInsets().getRight();
        for (ToggleButton button : getButtons()) {
            width += button.prefWidth(h);
        }

        // One pixel is added to the insets and the summed widths. For example, insets of 2 and 2
        // with buttons 40 and 60 wide give 105.
        return width + 1;
    }

    @Override
    protected double computeMinWidth(double h) {
        double width = getInsets().getLeft() + getInsets().getRight();
        for (ToggleButton button : getButtons()) {
            width += button.minWidth(h);
        }

        return width + 1;
    }
}
