/*
 * Renders one register as a row of digit labels beside a "RESETS:" box whose toggle button steps
 * the multiplier up and down. Each digit label is bound both ways to the view's per-digit
 * property, so edits flow in both directions. The digit row is rebuilt when numberOfDigits
 * changes. The outer HBox or VBox is rebuilt when horizontalLayout changes and re-parents the same
 * two boxes.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterView;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * A skin that presents the meter register as a single box with a set of child boxes for the individual digits in
 * the register.
 */
public class MeterRegisterViewSkin extends SkinBase<MeterRegisterView> {

    /**
     * Both boxes are kept as fields so buildView can move them into a new outer pane without
     * rebuilding the digits or the reset controls.
     */
    private final HBox digitsBox = new HBox();
    private final HBox resetBox = new HBox();

    public MeterRegisterViewSkin(MeterRegisterView view) {
        super(view);

        digitsBox.getStyleClass().add("digits-container");

        ToggleButton multiplierButton = new ToggleButton();
        multiplierButton.disableProperty().bind(view.editableProperty().not());
        multiplierButton.getStyleClass().add("multiplier-button");
        multiplierButton.setContentDisplay(ContentDisplay.RIGHT);
        multiplierButton.textProperty().bind(Bindings.createStringBinding(() -> Integer.toString(view.getMultiplier()), view.multiplierProperty()));
        // The icon shows the next action: minus while selected, because deselecting decrements,
        // and plus otherwise. No icon is shown when the view is not editable.
        multiplierButton.graphicProperty().bind(Bindings.createObjectBinding(() -> {
            if (view.isEditable()) {
                return multiplierButton.isSelected() ? new FontIcon(CrmIcon.MINUS) : new FontIcon(CrmIcon.PLUS);
            } else {
                return null;
            }
        }, multiplierButton.selectedProperty(), view.editableProperty()));
        // Selecting adds one and deselecting subtracts one, floored at 0. For example, 2 becomes 3
        // and then 2 again, so the button toggles between the original multiplier and one more.
        multiplierButton.selectedProperty().addListener(it -> {
            if (multiplierButton.isSelected()) {
                view.setMultiplier(getSkinnable().getMultiplier() + 1);
            } else {
                view.setMultiplier(Math.max(0, getSkinnable().getMultiplier() - 1));
            }
        });

        Label resetLabel = new Label("RESETS:");
        resetLabel.getStyleClass().add("title");
        resetLabel.disableProperty().bind(view.editableProperty().not());

        resetBox.getChildren().setAll(resetLabel, multiplierButton);
        resetBox.getStyleClass().add("multiplier-box");
        resetBox.setAlignment(Pos.CENTER_RIGHT);
        resetBox.visibleProperty().bind(view.showMultiplierProperty());
        // Binding managed as well as visible removes the hidden reset box from layout entirely.
        resetBox.managedProperty().bind(view.showMultiplierProperty());

        Tooltip.install(resetBox, new Tooltip("Register Multiplier"));

        view.numberOfDigitsProperty().addListener(it -> updateDigitsBox());
        updateDigitsBox();

        view.horizontalLayoutProperty().addListener(it -> buildView());
        buildView();
    }

    private void buildView() {
        Pane outerBox;
        if (getSkinnable().isHorizontalLayout()) {
            outerBox = new HBox(5.0, digitsBox, resetBox);
        } else {
            outerBox = new VBox(5.0, digitsBox, resetBox);
        }
        outerBox.getStyleClass().add("outer-box");
        // setAll discards the previous outer pane, so the digit and reset boxes end up in the new
        // one.
        getChildren().setAll(outerBox);
    }

    private void updateDigitsBox() {
        // Clearing first keeps the row at exactly numberOfDigits labels after each rebuild.
        digitsBox.getChildren().clear();

        int numberOfDigits = getSkinnable().getNumberOfDigits();

        // Counts down, so the highest digit index is leftmost. With 5 digits, the labels are added
        // for indices 4, 3, 2, 1 and then 0.
        for (int i = numberOfDigits - 1; i >= 0; i--) {
            DigitLabel digitLabel = new DigitLabel();
            digitLabel.valueProperty().bindBidirectional(getSkinnable().getDigitProperty(i));
            digitsBox.getChildren().add(digitLabel);
        }
    }

    /**
     * A label that shows an integer property as text and refreshes the text whenever that value
     * changes. The call in its constructor makes it show "0" before it is bound.
     */
    static class DigitLabel extends Label {

        public DigitLabel() {
            getStyleClass().add("digit-label");
            valueProperty().addListener(it -> updateText());
            updateText();
        }

        private void updateText() {
            setText(Integer.toString(getValue()));
        }

        private final IntegerProperty value = new SimpleIntegerProperty(this, "value", 0);

        public int getValue() {
            return value.get();
        }

        public IntegerProperty valueProperty() {
            return value;
        }

        public void setValue(int value) {
            this.value.set(value);
        }
    }
}
