/*
 * Form field with no value of its own (Void) that groups other fields in a list. It declares no
 * constructor, so the implicit public one exists alongside create().
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComponentField extends Field<ComponentField, Void> {

    private List<Field<?, ?>> fields = new ArrayList<>();

    public static ComponentField create() {
        return new ComponentField();
    }

    @Override
    public Field<ComponentField, Void> cloneField() {
        // The clone gets the same list object, so adding a field to one changes the other; the
        // child fields are not cloned.
        return initSuperclassFields(create().withFields(fields));
    }

    public List<Field<?, ?>> getFields() {
        return fields;
    }

    public ComponentField withFields(List<Field<?, ?>> fields) {
        this.fields = fields;
        return this;
    }

    public ComponentField withFields(Field<?, ?>... fields) {
        // Arrays.asList gives a fixed-size list, so the list set here cannot be added to or
        // removed from later.
        return withFields(Arrays.asList(fields));
    }


}
