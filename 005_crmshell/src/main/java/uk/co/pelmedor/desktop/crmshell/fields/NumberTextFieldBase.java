/*
 * Abstract numeric text field that keeps a typed value property and its text in step in both
 * directions. Typed edits pass a TextFormatter filter that rejects text that does not parse fully,
 * and then the text listener hands the text to the subclass's setValueFromString. That method sets
 * updatingFromText so the resulting value change does not rewrite the text. Setting the value from
 * code writes the text back, and both directions refuse negatives unless allowNegative is on.
 */
package uk.co.pelmedor.desktop.crmshell.fields;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextFormatter;
import javafx.util.converter.NumberStringConverter;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.textfield.CustomTextField;

@SuppressWarnings("unchecked")
public abstract class NumberTextFieldBase<T extends Number> extends CustomTextField {

    /**
     * True while the value is being updated from the text
     */
    boolean updatingFromText;

    protected NumberTextFieldBase() {

        // update text field for change in number formatter
        fractionDigits.addListener(it -> updateTextFormatter());
        // Runs inside the base constructor, before subclass fields exist, so getNumberFormat
        // overrides must not rely on them.
        updateTextFormatter();

        // listen to changes to the text, either by typing or update, and calculate the value
        textProperty().addListener((obs, oldText, newText) -> {
            if (!isAllowNegative() && newText!=null && newText.trim().startsWith("-")) {
                // Restores the previous text; this nested setText fires the listener again with
                // the old text.
                setText(oldText);
            }
            if (!StringUtils.equals(oldText, newText)) {
                // The subclass parses the text and sets the value, e.g. 1,234 becomes 1234 after
                // cleanText where the comma is the grouping separator.
                setValueFromString(newText);
            }
        });

        // if the value changes, update the numeric text if it has changed
        valueProperty().addListener((obs, oldValue, newValue) -> {
            if (!Objects.equals(oldValue, newValue)) {
                // Skipped while updatingFromText is set, so parsing typed text never rewrites what
                // the user is typing.
                setStringFromValue(newValue);
            }
            // refuse to accept negative value
            if (!isAllowNegative() && newValue!=null && newValue.doubleValue()<0) {
                // Reverting fires this listener again with the values swapped, which writes the
                // old value back into the text.
                setValue(oldValue);
            }
        });
    }

    /**
     * Off by default, so negative text and values are rejected until it is enabled.
     */
    private final BooleanProperty allowNegative = new SimpleBooleanProperty(this, "allowNegative", false);

    public boolean isAllowNegative() {
        return allowNegative.get();
    }

    public BooleanProperty allowNegativeProperty() {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative.set(allowNegative);
    }


    /**
     * Strips the default locale's grouping, currency, monetary grouping and percent symbols so
     * that valueOf can parse the rest; blank text becomes 0, and null text throws.
     */
    protected String cleanText(String text) {
        DecimalFormatSymbols s = DecimalFormatSymbols.getInstance();
        text = text.replace(Character.toString(s.getGroupingSeparator()), "");
        text = text.replace(s.getCurrencySymbol(), "");
        text = text.replace(Character.toString(s.getMonetaryGroupingSeparator()), "");
        text = text.replace(Character.toString(s.getPercent()), "");
        if (StringUtils.isBlank(text)) {
            return "0";
        } else {
            return text;
        }
    }

    /**
     * The number of fraction digits to display.
     */
    private final IntegerProperty fractionDigits = new SimpleIntegerProperty(this, "fractionDigits", 4);

    public int getFractionDigits() {
        return fractionDigits.get();
    }

    public IntegerProperty fractionDigitsProperty() {
        return fractionDigits;
    }

    public void setFractionDigits(int fractionDigits) {
        this.fractionDigits.set(fractionDigits);
    }

    protected void updateTextFormatter() {
        // A new converter and filter are built on each call, so the formatter always reflects the
        // current getNumberFormat result.
        NumberStringConverter converter = new NumberStringConverter(getNumberFormat());
        Filter filter = new Filter();
        // Starts from the current value, which is still null when this is called from the
        // constructor.
        TextFormatter<Number> textFormatter = new TextFormatter<>(converter, getValue(), filter);
        setTextFormatter(textFormatter);
    }

    protected abstract void setValueFromString(String text);

    private void setStringFromValue(T value) {
        if (!updatingFromText) {
            // Uses String.valueOf rather than the number format, so 2.5 is written as 2.5; null
            // and Double zero become 0.
            setText(value==null || value.equals(0d) ? "0" : String.valueOf(value));
        }
    }


    protected abstract NumberFormat getNumberFormat();

    protected abstract T getDefaultValue();

    /**
     * Has no initial value, so it stays null until text is parsed or a value is set.
     */
    private final ObjectProperty<T> value = new SimpleObjectProperty<>(this, "value");

    public final ObjectProperty<T> valueProperty() {
        return value;
    }

    public final T getValue() {
        return valueProperty().get();
    }

    public final void setValue(T value) {
        valueProperty().set(value);
    }

    class Filter implements UnaryOperator<TextFormatter.Change> {
        @Override
        public TextFormatter.Change apply(TextFormatter.Change change) {
            System.out.println(change);
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.getDecimalSeparator();
            // Allow empty input
            if (StringUtils.isNotBlank(change.getControlNewText())) {
                // Blank text is let through so the field can be cleared; cleanText then turns it
                // into a zero value.
                try {
                    // if input is invalid, this will throw an exception:
                    getNumberFormat().parse(change.getControlNewText());
                    // The whole text must be consumed, not only a leading number; only a grouping
                    // separator may follow it, as while typing "1,000"
                    ParsePosition pos = new ParsePosition(0);
                    // ParsePosition records where parsing stopped, e.g. parsing 12a stops at index
                    // 2 and leaves a, which is rejected.
                    getNumberFormat().parse(change.getControlNewText(), pos);
                    String rest = change.getControlNewText().substring(pos.getIndex());
                    if (!rest.isEmpty() && !rest.equals(Character.toString(dfs.getGroupingSeparator()))) {
                        return null;
                    }
                } catch (ParseException ex) {
                    // If invalid, return null (so the change is rejected)
                    return null ;
                }
            }
            return change ;
        }
    }
}
