/*
 * Adds a page of configurable fields to a form view. Callers set the additional and optional
 * FieldConfig lists, then subclasses check hasFields and build the page. The page has one section
 * per list, the optional one collapsible, with a control per known field type and a property per
 * control, kept in a map by field id. After the user edits, getAdditionalFieldValues reads those
 * properties back. The lists must be set before the page is built, since controls and properties
 * are made only then.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.pelmedor.crm.organisation.service.model.FieldConfig;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;

public abstract class FormViewWithAdditionalAndOptionalFields extends FormView {

    public FormViewWithAdditionalAndOptionalFields(CrmShell shell) {
        super(shell);
    }

    /**
     * True when either list has an entry; for example a null additional list with one optional
     * field still returns true.
     */
    protected boolean hasFields() {
        return (getAdditionalFields() != null && !getAdditionalFields().isEmpty()) ||
                (getOptionalFields() != null && !getOptionalFields().isEmpty());
    }

    /**
     * Null until set; every reader here treats null as empty.
     */
    private List<FieldConfig> additionalFields;

    public void setAdditionalFields(List<FieldConfig> additionalFields) {
        this.additionalFields = additionalFields;
    }

    public List<FieldConfig> getAdditionalFields() {
        return additionalFields;
    }

    private List<FieldConfig> optionalFields;

    public void setOptionalFields(List<FieldConfig> optionalFields) {
        this.optionalFields = optionalFields;
    }

    public List<FieldConfig> getOptionalFields() {
        return optionalFields;
    }

    /**
     * Maps field id to the property behind its control. Entries are only ever added, so a rebuilt
     * page replaces them by id, and two configs with the same id share the last property made.
     */
    private final Map<String, Property> fieldPropertyMap = new HashMap<>();

    /**
     * Both sections are always built, so an empty list gives an empty section.
     */
    protected Page createAdditionalAndOptionalFieldPage() {
        return Page.create()
                .withId("fields.page")
                .withTitle("Add. Fields")
                .withLabelWidth(200)
                .withSections(
                        createAdditionalFieldsSection(),
                        createOptionalFieldsSection()
                );
    }

    private Section createAdditionalFieldsSection() {
        return createFieldsSection(getAdditionalFields(), false);
    }

    private Section createOptionalFieldsSection() {
        return createFieldsSection(getOptionalFields(), true);
    }

    /**
     * A null list gives no fields, as in hasFields. Type names match case-insensitively, and
     * unknown or null types get no control or property.
     */
    private Section createFieldsSection(List<FieldConfig> fields, boolean collapsible) {
        List<Field<?, ?>> fieldsList = new ArrayList<>();
        for (FieldConfig fieldConfig : Objects.requireNonNullElse(fields, List.<FieldConfig>of())) {
            // Fields with a null type are skipped here, before the switch would call toLowerCase
            // on them.
            if (fieldConfig.getFieldType() != null) {


                switch (fieldConfig.getFieldType().toLowerCase()) {

                    case "text" -> {
                        StringProperty textProperty = new SimpleStringProperty();
                        // Registered by field id so getAdditionalFieldValues can find the value
                        // later.
                        fieldPropertyMap.put(fieldConfig.getFieldId(), textProperty);
                        fieldsList.add(
                                TextField.create()
                                        .withLabel(fieldConfig.getFieldName())
                                        .withId(fieldConfig.getFieldId())
                                        .withRequestingFocus(true)
                                        .withValueProperty(textProperty)
                        );
                    }
                    case "date" -> {
                        ObjectProperty<LocalDate> dateProperty = new SimpleObjectProperty<>();
                        fieldPropertyMap.put(fieldConfig.getFieldId(), dateProperty);
                        fieldsList.add(
                                DateField.create()
                                        .withLabel(fieldConfig.getFieldName())
                                        .withId(fieldConfig.getFieldId())
                                        .withRequestingFocus(true)
                                        .withValueProperty(dateProperty)
                        );
                    }
                    case "list" -> {
                        StringProperty optionProperty = new SimpleStringProperty();
                        fieldPropertyMap.put(fieldConfig.getFieldId(), optionProperty);
                        SingleChoiceField<String> choiceField = SingleChoiceField.create();
                        fieldsList.add(
                                choiceField
                                        .withLabel(fieldConfig.getFieldName())
                                        .withId(fieldConfig.getFieldId())
                                        .withType(SingleChoiceField.Type.DROPDOWN)
                                        .withOptions(fieldConfig.getFieldOptions().toArray(new String[fieldConfig.getFieldOptions().size()]))
                                        .withRequestingFocus(true)
                                        .withValueProperty(optionProperty)
                        );
                    }
                }
            }

        }
        Section section = Section.create()
                .withCollapsible(collapsible)
                .withId("additional.fields.section")
                .withFields(fieldsList);
        return section;
    }

    /**
     * Returns only fields with a non-null value; a null list gives no fields. Date fields yield
     * LocalDate, others String.
     */
    public Map<String, Object> getAdditionalFieldValues() {
        // Additional fields come first, then optional; the order does not matter for the result,
        // which is a map.
        List<FieldConfig> allFields = new ArrayList<>();
        allFields.addAll(Objects.requireNonNullElse(getAdditionalFields(), List.of()));
        allFields.addAll(Objects.requireNonNullElse(getOptionalFields(), List.of()));
        // With no configs at all the immutable emptyMap is returned; otherwise a new mutable
        // HashMap, which is empty if nothing was entered.
        if (!allFields.isEmpty()) {
            Map<String, Object> result = new HashMap<>();

            for (FieldConfig config : allFields) {
                // Example: additional [text "ref"], optional [date "start"], the user types "A1"
                // and leaves the date blank; the result is {ref=A1}.
                Property valueProperty = fieldPropertyMap.get(config.getFieldId());
                // fields without a known type have no property
                Object value = valueProperty != null ? valueProperty.getValue() : null;
                if (value != null) {
                    result.put(config.getFieldId(), value);
                }
            }

            return result;
        }
        return Collections.emptyMap();
    }
}
