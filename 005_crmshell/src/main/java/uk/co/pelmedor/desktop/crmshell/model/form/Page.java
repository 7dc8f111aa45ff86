package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Specifies a page in a front-end application.
 */
public final class Page extends BaseObject<Page> {

    private final Optional<String> title;

    /**
     * The list of form sections.
     */
    private final List<Section> sections;

    /**
     * Defines the default label width for fields of this page.
     */
    private final double labelWidth;

    /**
     * Page is immutable, but the sections list is shared by reference between copies.
     */
    private Page(String id, Optional<String> title, List<Section> sections, double labelWidth) {
        super(id);
        this.title = Objects.requireNonNull(title, "the title of a page can not be null");
        this.sections = Objects.requireNonNull(sections, "the list of sections can not be null");
        this.labelWidth = labelWidth;
    }

    public static Page create() {
        // A label width of -1 means none is set; the empty id and title are the defaults.
        return new Page("", Optional.empty(), new ArrayList<>(), -1D);
    }

    /**
     * Returns the default label width for fields in this page.
     *
     * @return the global label width for fields in this page
     */
    public double getLabelWidth() {
        return labelWidth;
    }

    @Override
    public Page withId(String id) {
        // Every with... call returns a new Page and leaves this one unchanged.
        return new Page(id, getTitle(), getSections(), getLabelWidth());
    }

    /**
     * Gets the title of the page.
     *
     * @return the title of the page
     */
    public Optional<String> getTitle() {
        return title;
    }

    /**
     * Sets the optional page title.
     *
     * @param title the title of the page
     */
    public Page withTitle(Optional<String> title) {
        return new Page(getId(), title, getSections(), getLabelWidth());
    }

    /**
     * Sets the optional page title.
     *
     * @param title the title of the page
     */
    public Page withTitle(String title) {
        // A null title becomes an empty Optional, so it does not fail the null check.
        return new Page(getId(), Optional.ofNullable(title), getSections(), getLabelWidth());
    }

    /**
     * Gets the list of form sections.
     *
     * @return the list of form sections
     */
    public List<Section> getSections() {
        // Returns the list itself, so changes to it also show in every Page built from it.
        return sections;
    }

    /**
     * Sets the list of form sections.
     *
     * @param sections the list of form sections
     */
    public Page withSections(List<Section> sections) {
        return new Page(getId(), getTitle(), sections, getLabelWidth());
    }

    /**
     * Sets the list of form sections.
     *
     * @param sections the list of form sections
     */
    public Page withSections(Section... sections) {
        // Arrays.asList gives a fixed-size list backed by the array, so adding or removing
        // sections later throws.
        return withSections(Arrays.asList(sections));
    }

    /**
     * Sets the default label width.
     *
     * @param width the default label width
     */
    public Page withLabelWidth(double width) {
        return new Page(getId(), getTitle(), getSections(), width);
    }

}
