/*
 * A string field with settings for multi-line display, row count and an optional pattern,
 * configured by chaining with-methods on an instance from create(). cloneField copies these
 * settings first and then the inherited ones through initSuperclassFields. equals and hashCode use
 * these settings together with the inherited state and the value property.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Optional;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A field for a String value that can be single or multi line.
 */
public final class TextField extends Field<TextField, String> {

    private boolean multiLine;

    /**
     * An empty Optional means no pattern. withRegex(String) turns a null argument into an empty
     * Optional.
     */
    private Optional<String> regex = Optional.empty();

    /**
     * Defaults to 6 and is stored whatever multiLine holds. withNumberOfRows sets any int it is
     * given.
     */
    private int numberOfRows = 6;

    private TextField() {}

    public static TextField create() {
        return new TextField();
    }

    /**
     * Creates a clone of this field.
     *
     * @return a clone of this field
     */
    @Override
    public TextField cloneField() {
        return initSuperclassFields(create().withMultiline(isMultiLine()).withNumberOfRows(getNumberOfRows())
                .withRegex(getRegex()));
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    public Optional<String> getRegex() {
        return regex;
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }

    public TextField withMultiline(boolean multiline) {
        multiLine = multiline;
        return this;
    }

    public TextField withRegex(Optional<String> regex) {
        this.regex = regex;
        return this;
    }

    public TextField withRegex(String regex) {
        this.regex = Optional.ofNullable(regex);
        return this;
    }

    public TextField withNumberOfRows(int numberOfRows) {
        this.numberOfRows = numberOfRows;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TextField)) {
            return false;
        }

        TextField textField = (TextField) o;

        // Compares the value property objects themselves rather than their current values.
        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(valueProperty(), textField.valueProperty())
                .append(multiLine, textField.multiLine)
                .append(regex, textField.regex)
                .append(numberOfRows, textField.numberOfRows)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Folds in the same members as equals, so fields that are equal also hash alike.
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(valueProperty())
                .append(multiLine)
                .append(regex)
                .append(numberOfRows)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Shows only this class's three settings, not the value or the inherited state.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("multiLine", multiLine)
                .append("regex", regex)
                .append("numberOfRows", numberOfRows)
                .toString();
    }
}
