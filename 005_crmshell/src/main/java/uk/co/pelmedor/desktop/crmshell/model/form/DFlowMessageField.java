/*
 * Form field for a String message with a row count that defaults to 6. It overrides equals,
 * hashCode and toString with the Apache Commons builders. Equality combines the base field's
 * equality, the value property and the row count.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class DFlowMessageField extends Field<DFlowMessageField, String> {

    private int numberOfRows = 6;

    private DFlowMessageField() {
    }

    public static DFlowMessageField create() {
        return new DFlowMessageField();
    }

    @Override
    public DFlowMessageField cloneField() {
        // Copies the row count first, then the base settings.
        return initSuperclassFields(create().withNumberOfRows(getNumberOfRows()));
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }

    public DFlowMessageField withNumberOfRows(int numberOfRows) {
        this.numberOfRows = numberOfRows;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern both checks the type and binds textField; any other type, including null,
        // falls through to false.
        if (o instanceof DFlowMessageField textField) {
            // The value properties are compared with their own equals method, alongside the base
            // result and the row count.
            return new EqualsBuilder()
                    .appendSuper(super.equals(o))
                    .append(valueProperty(), textField.valueProperty())
                    .append(numberOfRows, textField.numberOfRows)
                    .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same three parts as equals, so equal fields hash equally.
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(valueProperty())
                .append(numberOfRows)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Only the row count is printed, prefixed by the short class name, for example
        // DFlowMessageField[numberOfRows=6].
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("numberOfRows", numberOfRows)
                .toString();
    }
}
