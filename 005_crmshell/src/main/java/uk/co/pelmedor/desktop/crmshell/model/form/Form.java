/*
 * Immutable holder for a form: its pages, its flags and whether it can be cancelled. Every with
 * method builds a new Form from this one's values with one part replaced. The lists are stored as
 * given, not copied, so changing a list that was passed in, or one returned by a getter, changes
 * every Form that holds it.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class Form extends BaseObject<Form> {

    private final List<Page> pages;
    private final List<Flag> flags;
    private final boolean cancellable;

    private Form(String id, List<Page> pages, List<Flag> flags, boolean cancellable){
        super(id);
        this.pages = Objects.requireNonNull(pages, "the list of pages can not be null");
        this.flags = Objects.requireNonNull(flags, "the list of flags can not be null");
        this.cancellable = cancellable;
    }

    public static Form create(){
        // Starts with empty, mutable lists and with cancellable set to true.
        return new Form("", new ArrayList<>(), new ArrayList<>(), true);
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public Form withCancellable(boolean cancellable){
        return new Form(getId(), getPages(), getFlags(), cancellable);
    }

    @Override
    public Form withId(String id) {
        return new Form(id, getPages(), getFlags(), isCancellable());
    }

    public Form withPages(List<Page> pages){
        return new Form(getId(), pages, getFlags(), isCancellable());
    }

    public Form withPages(Page... pages){
        // Arrays.asList gives a fixed-size list backed by the array, so adding to or removing from
        // getPages then throws UnsupportedOperationException.
        return withPages(Arrays.asList(pages));
    }

    public List<Page> getPages(){
        return pages;
    }

    public Form withFlags(List<Flag> flags){
        return new Form(getId(), getPages(), flags, isCancellable());
    }

    public Form withFlags(Flag... flags){
        return withFlags(Arrays.asList(flags));
    }

    public List<Flag> getFlags(){
        return flags;
    }

}
