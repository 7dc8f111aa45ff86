/*
 * Immutable descriptor of a flag with an id, a label and an optional description. Each with method
 * returns a new Flag and leaves this one unchanged. create starts from an empty id and label with
 * no description. The constructor rejects null for both the label and the description Optional.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Objects;
import java.util.Optional;

/**
 * A flag indicates a specific form processing
 * that needs to take place either on the client
 * side or on the server.
 */
public final class Flag extends BaseObject<Flag> {

    private final String label;
    private final Optional<String> description;

    private Flag(String id, String label, Optional<String> description){
        super(id);
        this.label = Objects.requireNonNull(label, "label can not be null");
        this.description = Objects.requireNonNull(description, "description is optional but can not be null");
    }

    public static Flag create(){
        return new Flag("", "", Optional.empty());
    }

    @Override
    public Flag withId(String id) {
        // Overrides the base-class method so the copy keeps this flag's label and description.
        return new Flag(id, getLabel(), getDescription());
    }

    public Flag withLabel(String label){
        return new Flag(getId(), label, getDescription());
    }

    public String getLabel(){
        return label;
    }

    public Flag withDescription(Optional<String> description){
        return new Flag(getId(), getLabel(), description);
    }

    public Optional<String> getDescription(){
        return description;
    }
}
