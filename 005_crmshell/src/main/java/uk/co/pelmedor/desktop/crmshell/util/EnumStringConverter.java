/*
 * Adapts gemsfx's SimpleStringConverter to enum types, turning a constant into display text
 * through a callback that callers can replace with their own wording.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import javafx.util.Callback;

import uk.co.pelmedor.common.javafx.util.EnumUtil;

/**
 * @param <T> Enum Type
 */
public class EnumStringConverter<T extends Enum<T>> extends SimpleStringConverter<T> {

    public EnumStringConverter() {
        // By default each constant is shown in title case through EnumUtil.
        this(value -> EnumUtil.formatEnumNameAsTitleCase(value));
    }

    public EnumStringConverter(final Callback<T, String> valueToStringCallback) {
        super(valueToStringCallback);
    }

    public EnumStringConverter(Callback<T, String> nonNullValueCallback, String nullDefaultValue) {
        super(nonNullValueCallback, nullDefaultValue);
    }
}
