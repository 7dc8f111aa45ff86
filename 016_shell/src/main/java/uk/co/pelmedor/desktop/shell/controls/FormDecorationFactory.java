/*
 * Builds validator decorations that show a message's text beside the field together with the
 * library's default decoration. apply wraps the text in a styled StackPane and hands it to
 * FormDecoration, whose add and remove apply and take away both decorations on the same target
 * node.
 */
package uk.co.pelmedor.desktop.shell.controls;

import java.util.function.Function;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import net.synedra.validatorfx.Decoration;
import net.synedra.validatorfx.DefaultDecoration;
import net.synedra.validatorfx.ValidationMessage;

public class FormDecorationFactory implements Function<ValidationMessage, Decoration> {
    @Override
    public Decoration apply(ValidationMessage validationMessage) {
        Text text = new Text(validationMessage.getText());
        text.setTextAlignment(TextAlignment.LEFT);
        text.getStyleClass().add("validation-error-message");

        StackPane textWrapper = new StackPane(text);
        textWrapper.getStyleClass().add("validation-error-message-wrapper");
        // Unmanaged, so the parent's layout ignores the message and it does not shift the form's
        // other controls.
        textWrapper.setManaged(false);

        return new FormDecoration(textWrapper, validationMessage);
    }

    private static final class FormDecoration implements Decoration {
        private final TextDecoration textDecoration;
        private final Decoration defaultDecoration;

        /**
         * target here is the message wrapper built in apply, not the decorated field, which
         * arrives later through add and remove.
         */
        FormDecoration(Node target, ValidationMessage validationMessage) {
            this.textDecoration = new TextDecoration(target, Pos.BOTTOM_LEFT, 10.0, -30.0);
            this.defaultDecoration = DefaultDecoration.getFactory().apply(validationMessage);
        }

        @Override
        public void add(Node target) {
            textDecoration.applyDecoration(target);
            defaultDecoration.add(target);
        }

        @Override
        public void remove(Node target) {
            textDecoration.removeDecoration(target);
            defaultDecoration.remove(target);

        }
    }
}
