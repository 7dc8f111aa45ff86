package uk.co.pelmedor.desktop.shell.controls;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TextFormatter;

import org.controlsfx.control.textfield.CustomTextField;

/**
 * Text field that rejects any edit whose resulting text can no longer grow into a match of the
 * regex (a part of a match is allowed while typing); the empty text is always allowed.
 */
public class RegexTextField extends CustomTextField {

    public RegexTextField() {
        getStyleClass().add("regex-text-field");
        // Runs at once with the default ".*" and again for every later regex, replacing the
        // formatter each time. An invalid regex throws from Pattern.compile.
        regex.subscribe(value -> {
            Pattern pattern = Pattern.compile(value);
            setTextFormatter(new TextFormatter<String>(change -> {
                String newText = change.getControlNewText();
                Matcher matcher = pattern.matcher(newText);
                // hitEnd means more input could still complete a match. With \d{3}, the text "12"
                // is kept, while "1a" is rejected by returning null.
                return newText.isEmpty() || matcher.matches() || matcher.hitEnd() ? change : null;
            }));
        });
    }

    private final StringProperty regex = new SimpleStringProperty(this, "regex", ".*");

    public final void setRegex(String regex) {
        this.regex.set(regex);
    }
}
