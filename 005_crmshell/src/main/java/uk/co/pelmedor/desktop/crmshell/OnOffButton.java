/*
 * Toggle button whose text reads ON while selected and OFF otherwise, with a styled circle as its
 * graphic.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.shape.Circle;

public class OnOffButton extends ToggleButton {

    public OnOffButton() {
        init();
    }

    public OnOffButton(String text) {
        super(text);
        init();
    }

    public OnOffButton(String text, Node graphic) {
        super(text, graphic);
        init();
    }

    private void init() {
        getStyleClass().add("on-off-button");

        // The binding replaces any text given to a constructor and makes a later setText call
        // throw.
        textProperty().bind(Bindings.createStringBinding(
                () -> isSelected() ? "ON" : "OFF",
                selectedProperty()
        ));

        Circle circle = new Circle(10);
        circle.getStyleClass().add("circle");

        // Replaces any graphic passed to the constructor.
        setGraphic(circle);
    }

}
