/*
 * A resizable text area that vetoes any edit unless the resulting text is empty or wholly matches
 * the regex. Each change of the regex compiles a new pattern and installs a fresh TextFormatter,
 * and the constructor installs one for the default ".*".
 */
package uk.co.pelmedor.desktop.shell.controls;

import com.dlsc.gemsfx.ResizableTextArea;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;

import org.apache.commons.lang3.StringUtils;

public class RegexTextArea extends ResizableTextArea {

    public RegexTextArea() {
        regexProperty().addListener(it -> {
            updateTextFormatter();
        });
        updateTextFormatter();
    }

    private final StringProperty regex = new SimpleStringProperty(this, "regex", ".*");

    public String getRegex() {
        return regex.get();
    }

    public StringProperty regexProperty() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex.set(regex);
    }

    private void updateTextFormatter() {
        // An invalid regex throws PatternSyntaxException here, both from the setter's listener and
        // from the constructor.
        Pattern pattern = Pattern.compile(getRegex());
        TextFormatter<Double> textFormatter = new TextFormatter<>(new StringConverter() {
            @Override
            public String toString(Object object) {
                if (object != null) {
                    return object.toString();
                }
                return "";
            }

            @Override
            public Object fromString(String string) {
                return string;
            }
        }, "", change -> {

            // The whole proposed text is tested, not just the inserted part.
            String newText = change.getControlNewText();
            if(StringUtils.isEmpty(newText)) {
                return change;
            }

            Matcher matcher = pattern.matcher(newText);
            // matches() needs the entire text to match. For example, with "[0-9]*" the text "12a"
            // is refused.
            if(matcher.matches()) {
                return change;
            }

            // Returning null rejects the change, leaving the text as it was.
            return null;

        });
        setTextFormatter(textFormatter);
    }
}
