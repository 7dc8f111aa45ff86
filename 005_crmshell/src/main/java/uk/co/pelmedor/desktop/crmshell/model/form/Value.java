/*
 * Immutable option entry holding an id, a label, an optional description, parent id, JSON value
 * and icon, plus a default flag. Copies start from create() and each with* method returns a new
 * instance that carries over every other field, so chains such as
 * create().withId(...).withLabel(...) build a value step by step. Equality and hashing look only
 * at the id.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.kordamp.ikonli.Ikon;

public final class Value {

    private final String id;
    private final String label;
    private final Optional<String> description;
    private final Optional<String> parentId;
    private final Optional<String> jsonValue;
    private final Optional<Ikon> icon;
    private final boolean defaultValue;

    private Value(String id, String label, Optional<String> description, Optional<String> parentId,
                  Optional<String> jsonValue, Optional<Ikon> icon, boolean defaultValue) {
        // Every reference is checked here, so a null id or label passed to a with* method throws;
        // absent optional parts must be Optional.empty(), never null.
        this.id = Objects.requireNonNull(id, "id can not be null");
        this.label = Objects.requireNonNull(label, "label can not be null");
        this.description = Objects.requireNonNull(description, "description can not be null");
        this.parentId = Objects.requireNonNull(parentId, "parent ID can not be null");
        this.jsonValue = Objects.requireNonNull(jsonValue, "jsonValue can not be null");
        this.icon = Objects.requireNonNull(icon, "icon can not be null");
        this.defaultValue = defaultValue;
    }

    /**
     * Starting point for building a value: no description, parent, JSON value or icon, and the
     * default flag false.
     */
    public static Value create() {
        return new Value("", "", Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), false);
    }

    public Value withId(String id) {
        return new Value(id, getLabel(), getDescription(), getParentId(), getJsonValue(), getIcon(), isDefaultValue());
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    /**
     * Like every with* method, this leaves the receiver unchanged and returns a fresh copy.
     */
    public Value withDefaultValue(boolean defaultValue) {
        return new Value(getId(), getLabel(), getDescription(), getParentId(), getJsonValue(), getIcon(), defaultValue);
    }

    public String getId() {
        return id;
    }

    public Value withLabel(String label) {
        return new Value(getId(), label, getDescription(), getParentId(), getJsonValue(), getIcon(), isDefaultValue());
    }

    public String getLabel() {
        return label;
    }

    public Value withDescription(Optional<String> description) {
        return new Value(getId(), getLabel(), description, getParentId(), getJsonValue(), getIcon(), isDefaultValue());
    }

    public Optional<String> getDescription() {
        return description;
    }

    public Value withParentId(Optional<String> parentId) {
        return new Value(getId(), getLabel(), getDescription(), parentId, getJsonValue(), getIcon(), isDefaultValue());
    }

    public Optional<String> getParentId() {
        return parentId;
    }

    public Value withJsonValue(Optional<String> jsonValue) {
        return new Value(getId(), getLabel(), getDescription(), getParentId(), jsonValue, getIcon(), isDefaultValue());
    }

    public Optional<String> getJsonValue() {
        return jsonValue;
    }

    public Value withIcon(Optional<Ikon> icon) {
        return new Value(getId(), getLabel(), getDescription(), getParentId(), getJsonValue(), icon, isDefaultValue());
    }

    /**
     * A null icon becomes Optional.empty(), so this overload accepts null while the Optional
     * overload does not.
     */
    public Value withIcon(Ikon icon) {
        return withIcon(Optional.ofNullable(icon));
    }

    public Optional<Ikon> getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        // Absent optional parts print as fixed placeholder text rather than Optional.empty.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("id", getId())
                .append("label", getLabel())
                .append("description", description.orElse("no description"))
                .append("parentId", parentId.orElse("no parent ID"))
                .append("jsonValue", jsonValue.orElse("no json value"))
                .append("icon", icon.isPresent() ? icon.get() : "no icon set")
                .build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Value) {
            Value value = (Value) o;
            // Only the id is compared, so create().withId("a").withLabel("x") equals
            // create().withId("a").withLabel("y"); copies made by any with* method except withId
            // stay equal to their source.
            return new EqualsBuilder().append(id, value.id).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals so equal values land in the same hash bucket.
        return new HashCodeBuilder()
                .append(id)
                .toHashCode();
    }
}
