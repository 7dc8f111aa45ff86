package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Specifies a section in a front-end application.
 */
public final class Section extends BaseObject<Section> {

    private final Optional<String> title;
    private final Optional<String> subtitle;

    /**
     * The list of section fields.
     */
    private final List<Field<?, ?>> fields;

    /**
     * Defines the number of columns to use to lay out the fields. The default
     * value is 1 (vertical display).
     */
    private final int columnCount;

    /**
     * Indicates whether the section is collapsible or not.
     */
    private final boolean collapsible;

    /**
     * Every Section is immutable, yet its fields list is shared by reference with the copies made
     * from it.
     */
    private Section(String name, Optional<String> title, Optional<String> subtitle, List<Field<?, ?>> fields, int columnCount,
                    boolean collapsible) {
        super(name);
        this.title = Objects.requireNonNull(title, "the title of a section can not be null");
        this.subtitle = Objects
                .requireNonNull(subtitle, "the subtitle of a section is optional but can not be null");
        this.fields = Objects.requireNonNull(fields, "the list of fields of a section can not be null");
        // Values below 1 are raised to 1, so 0 or -3 both give a single column.
        this.columnCount = Math.max(1, columnCount);
        this.collapsible = collapsible;
    }

    public static Section create() {
        // Defaults: empty id, no title or subtitle, an empty field list, one column, and not
        // collapsible.
        return new Section("", Optional.empty(), Optional.empty(), new ArrayList<>(), 1, false);
    }

    @Override
    public Section withId(String id) {
        // Uses the fields directly rather than the getters; the result is the same because the
        // class is final.
        return new Section(id, title, subtitle, fields, columnCount, collapsible);
    }

    /**
     * Gets the title of the section.
     *
     * @return the title of the section
     */
    public Optional<String> getTitle() {
        return title;
    }

    /**
     * Sets the optional section title.
     *
     * @param title the title of the section
     */
    public Section withTitle(Optional<String> title) {
        return new Section(getId(), title, subtitle, fields, columnCount, collapsible);
    }

    /**
     * Sets the optional section title.
     *
     * @param title the title of the section
     */
    public Section withTitle(String title) {
        // A null title becomes an empty Optional.
        return withTitle(Optional.ofNullable(title));
    }

    /**
     * Gets the subtitle of the section.
     *
     * @return the subtitle of the section
     */
    public Optional<String> getSubtitle() {
        return subtitle;
    }

    /**
     * Sets the optional section subtitle.
     *
     * @param subtitle the subtitle of the section
     */
    public Section withSubtitle(Optional<String> subtitle) {
        // A null Optional fails the null check in the constructor; there is no String overload.
        return new Section(getId(), title, subtitle, fields, columnCount, collapsible);
    }

    /**
     * Gets the list of section fields.
     *
     * @return the list of section fields
     */
    public List<Field<?, ?>> getFields() {
        // Returns the shared list, so changes to it reach every copy.
        return fields;
    }

    /**
     * Sets the list of section fields.
     *
     * @param fields the list of section fields
     */
    public Section withFields(List<Field<?, ?>> fields) {
        return new Section(getId(), title, subtitle, fields, columnCount, collapsible);
    }

    /**
     * Sets the list of section fields.
     *
     * @param fields the list of section fields
     */
    public Section withFields(Field<?, ?>... fields) {
        // Arrays.asList gives a fixed-size list backed by the array, so adding or removing fields
        // later throws.
        return withFields(Arrays.asList(fields));
    }

    /**
     * Sets the number of columns to use to create the fields in a section. The default
     * value is 1 (vertical display).
     *
     * @param columnCount the number of columns to use to create the fields
     */
    public Section withColumnCount(int columnCount) {
        // Passes through the constructor, so a count below 1 is stored as 1.
        return new Section(getId(), title, subtitle, fields, columnCount, collapsible);
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Sets the flag that indicates whether the section is collapsible or not.
     *
     * @param collapsible the collapsible flag
     */
    public Section withCollapsible(boolean collapsible) {
        return new Section(getId(), title, subtitle, fields, columnCount, collapsible);
    }

    /**
     * Indicates whether the section is collapsible or not.
     *
     * @return true if the section is collapsible, false if it is not
     */
    public boolean isCollapsible() {
        return collapsible;
    }
}
