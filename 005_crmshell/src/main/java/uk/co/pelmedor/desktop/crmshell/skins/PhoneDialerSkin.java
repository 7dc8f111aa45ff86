/*
 * Builds the dialer's look: a read-only display row with the control's number and a backspace
 * label, a 4-by-3 grid of key labels, and a row holding a call button, all stacked in a VBox with
 * CSS style classes. Key clicks call pressKey on the control and the backspace calls removeLast.
 * The number therefore changes only through the control, and the display follows it through a
 * binding. A mouse-click filter on the whole control moves focus to the display.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.geometry.HPos;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.desktop.crmshell.PhoneDialer;
import uk.co.pelmedor.desktop.shell.controls.FloatingActionButton;

public class PhoneDialerSkin extends SkinBase<PhoneDialer> {

    /**
     * Shows the dialed number; its text is bound to the control, so setting it directly would
     * throw while the binding is in place.
     */
    private final TextField textField = new TextField();

    public PhoneDialerSkin(PhoneDialer control) {
        super(control);

        // Not editable, so the user cannot type into the display directly.
        textField.setEditable(false);
        textField.textProperty().bind(control.numberProperty());

        // An event filter runs in the capture phase, so a click anywhere in the dialer, including
        // on a key or the backspace, focuses the display before the clicked node's own handler
        // runs.
        control.addEventFilter(MouseEvent.MOUSE_CLICKED, evt -> {
            focusDisplay();
        });

        Label deleteBtn = new Label();
        deleteBtn.setGraphic(new FontIcon(MaterialDesign.MDI_BACKSPACE));
        deleteBtn.setOnMouseClicked(evt -> control.removeLast());
        // Hidden while the number is empty; an invisible node stays managed, so it keeps its space
        // in the row and the text field does not change width.
        deleteBtn.visibleProperty().bind(textField.textProperty().isNotEmpty());

        HBox display = new HBox();
        display.getChildren().add(textField);
        display.getChildren().add(deleteBtn);
        display.getStyleClass().add("display");

        HBox.setHgrow(textField, Priority.ALWAYS);
        HBox.setHgrow(deleteBtn, Priority.NEVER);

        // Created in telephone keypad order and placed below row by row: 1-2-3, 4-5-6, 7-8-9, then
        // START, 0 and POUND in the last row.
        Label number1Key =  createKey(PhoneDialer.Key.NUMBER_1);
        Label number2Key =  createKey(PhoneDialer.Key.NUMBER_2);
        Label number3Key =  createKey(PhoneDialer.Key.NUMBER_3);
        Label number4Key =  createKey(PhoneDialer.Key.NUMBER_4);
        Label number5Key =  createKey(PhoneDialer.Key.NUMBER_5);
        Label number6Key =  createKey(PhoneDialer.Key.NUMBER_6);
        Label number7Key =  createKey(PhoneDialer.Key.NUMBER_7);
        Label number8Key =  createKey(PhoneDialer.Key.NUMBER_8);
        Label number9Key =  createKey(PhoneDialer.Key.NUMBER_9);
        Label numberStartKey =  createKey(PhoneDialer.Key.START);
        Label number0Key =  createKey(PhoneDialer.Key.NUMBER_0);
        Label numberPoundKey =  createKey(PhoneDialer.Key.POUND);

        GridPane keyboard = new GridPane();
        keyboard.add(number1Key, 0, 0);
        keyboard.add(number2Key, 1, 0);
        keyboard.add(number3Key, 2, 0);
        keyboard.add(number4Key, 0, 1);
        keyboard.add(number5Key, 1, 1);
        keyboard.add(number6Key, 2, 1);
        keyboard.add(number7Key, 0, 2);
        keyboard.add(number8Key, 1, 2);
        keyboard.add(number9Key, 2, 2);
        keyboard.add(numberStartKey, 0, 3);
        keyboard.add(number0Key, 1, 3);
        keyboard.add(numberPoundKey, 2, 3);
        keyboard.getStyleClass().add("keyboard");

        // Center the keys in their grid cells
        GridPane.setHalignment(number1Key, HPos.CENTER);
        GridPane.setHalignment(number2Key, HPos.CENTER);
        GridPane.setHalignment(number3Key, HPos.CENTER);
        GridPane.setHalignment(number4Key, HPos.CENTER);
        GridPane.setHalignment(number5Key, HPos.CENTER);
        GridPane.setHalignment(number6Key, HPos.CENTER);
        GridPane.setHalignment(number7Key, HPos.CENTER);
        GridPane.setHalignment(number8Key, HPos.CENTER);
        GridPane.setHalignment(number9Key, HPos.CENTER);
        GridPane.setHalignment(numberStartKey, HPos.CENTER);
        GridPane.setHalignment(number0Key, HPos.CENTER);
        GridPane.setHalignment(numberPoundKey, HPos.CENTER);


        // Create three column constraints for the grid pane, each of which takes up a
        // third of the width
        ColumnConstraints col1 = new ColumnConstraints();
        col1.setPercentWidth(33.33);
        ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(33.33);
        ColumnConstraints col3 = new ColumnConstraints();
        col3.setPercentWidth(33.33);

        keyboard.getColumnConstraints().addAll(col1, col2, col3);

        FloatingActionButton callBtn = new FloatingActionButton();
        callBtn.setGraphic(new FontIcon(MaterialDesign.MDI_PHONE));

        HBox buttons = new HBox();
        buttons.getChildren().add(callBtn);
        buttons.getStyleClass().add("buttons");

        VBox container = new VBox();
        container.getChildren().add(display);
        container.getChildren().add(keyboard);
        container.getChildren().add(buttons);
        container.getStyleClass().add("phone-dialer");

        getChildren().add(container);

    }

    /**
     * Each key shows its symbol and, when clicked, hands that key to the skinnable control, which
     * decides how the number changes.
     */
    private Label createKey(PhoneDialer.Key key) {
        Label phoneKey = new Label();
        phoneKey.setText(key.getSymbol());
        phoneKey.getStyleClass().add("key");
        phoneKey.setOnMouseClicked(evt -> getSkinnable().pressKey(key));
        return phoneKey;
    }

    /**
     * Public so callers can put focus on the display; deselect clears any selection so the number
     * is not shown highlighted after focusing.
     */
    public void focusDisplay() {
        textField.requestFocus();
        textField.deselect();
    }
}
