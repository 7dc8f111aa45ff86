/*
 * An immutable key, type and text value for a user-defined field. The nested Type enum pairs each
 * of its nine kinds with a display label and a Material Design icon for showing it. The value
 * stays a string whatever the type, so reading it as a date, a number or yes/no is up to the code
 * that looks at the type.
 */
package uk.co.pelmedor.desktop.crmshell.model;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

/**
 * A user-defined key/value field whose value is kept as text and edited according to its type.
 */
public class TypedAdditionalField {

    public enum Type {
        TEXT("Text", MaterialDesign.MDI_FORMAT_TEXT),
        BOOLEAN("Yes / No", MaterialDesign.MDI_CHECKBOX_MARKED_OUTLINE),
        DATE("Date", MaterialDesign.MDI_CALENDAR),
        DATETIME("Date & Time", MaterialDesign.MDI_CALENDAR_CLOCK),
        DECIMAL("Decimal", MaterialDesign.MDI_DECIMAL_INCREASE),
        INTEGER("Integer", MaterialDesign.MDI_NUMERIC),
        CURRENCY("Currency", MaterialDesign.MDI_CURRENCY_GBP),
        VAT_PERCENTAGE("VAT Percentage", MaterialDesign.MDI_PERCENT),
        AGENT("Agent", MaterialDesign.MDI_ACCOUNT);

        private final String displayName;
        private final Ikon icon;

        Type(String displayName, Ikon icon) {
            this.displayName = displayName;
            this.icon = icon;
        }

        public String getDisplayName() {
            return displayName;
        }

        public Ikon getIcon() {
            return icon;
        }
    }

    private final String key;
    private final Type type;
    /**
     * Nothing here ties the text to the type: a DATE field can hold any string, and the
     * constructor stores null as given.
     */
    private final String value;

    public TypedAdditionalField(String key, Type type, String value) {
        this.key = key;
        this.type = type;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
