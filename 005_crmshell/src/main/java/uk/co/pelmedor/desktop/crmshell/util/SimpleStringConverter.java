package uk.co.pelmedor.desktop.crmshell.util;

import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * One-way converter for showing values as text: the callback makes the text, null shows as the
 * given default. Text is never converted back.
 */
public class SimpleStringConverter<T> extends StringConverter<T> {

    private final Callback<T, String> callback;
    private final String nullDefault;

    public SimpleStringConverter(Callback<T, String> callback) {
        this(callback, "");
    }

    public SimpleStringConverter(Callback<T, String> callback, String nullDefault) {
        this.callback = callback;
        this.nullDefault = nullDefault;
    }

    @Override
    public String toString(T object) {
        // The callback is never called with null.
        return object == null ? nullDefault : callback.call(object);
    }

    @Override
    public T fromString(String string) {
        // A control that parses text back, such as an editable combo box, gets this exception.
        throw new UnsupportedOperationException("text can not be converted back");
    }
}
