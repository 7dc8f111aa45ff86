/*
 * Builds the client-side Form model from a parsed CRM template schema by walking the page set,
 * pages, sections and fields in order. Each template field's component type picks a Field
 * subclass. The shared settings are then applied, and a max occurrence above one wraps the field
 * in a repeating ComponentField. Component fields look up a reusable component by id in the
 * template and send its fields back through the same path. No state is kept between calls, so one
 * instance serves every template.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.geometry.Orientation;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.templates.model.schema.Template;
import uk.co.pelmedor.crm.templates.model.schema.TemplateComponent;
import uk.co.pelmedor.crm.templates.model.schema.TemplateField;
import uk.co.pelmedor.crm.templates.model.schema.TemplateFieldConfiguration;
import uk.co.pelmedor.crm.templates.model.schema.TemplateFieldOption;
import uk.co.pelmedor.crm.templates.model.schema.TemplateFieldProperty;
import uk.co.pelmedor.crm.templates.model.schema.TemplatePage;
import uk.co.pelmedor.crm.templates.model.schema.TemplatePageSet;
import uk.co.pelmedor.crm.templates.model.schema.TemplateSection;
import uk.co.pelmedor.crm.templates.model.schema.TemplateSectionSet;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

@Singleton
// class has no state
public class FormTemplateProcessor {

    private static final String ENGLAND = "England";

    public FormTemplateProcessor(){
    }

    public Form processTemplate(Template template) {
        Objects.requireNonNull(template, "the form template can not be null");
        // Only the pages come from the template; flags stay empty and the form stays cancellable,
        // as Form.create leaves them.
        return Form.create()
                .withPages(createPages(template, template.getPageSet()));
    }

    private List<Page> createPages(Template template, TemplatePageSet templatePageSet) {
        // The page set and its page list are used without null checks, so the template must
        // provide both.
        return templatePageSet.getPages().stream()
                .map(page -> createPage(template, page))
                .collect(Collectors.toList());
    }

    private Page createPage(Template template, TemplatePage templatePage) {
        // A missing label width becomes -1 and a null title becomes an empty Optional.
        return Page.create()
                .withId(templatePage.getId())
                .withTitle(Optional.ofNullable(createPageLabel(templatePage)))
                .withLabelWidth(templatePage.getLabelWidth() != null ? templatePage.getLabelWidth().intValue() : -1)
                .withSections(createSections(template, templatePage.getSectionSet()));
    }

    private List<Section> createSections(Template template, TemplateSectionSet templateSectionSet){
        // Unlike pages, a missing section set or section list yields a page with no sections.
        if(templateSectionSet != null && templateSectionSet.getSections() != null){
            return templateSectionSet.getSections().stream()
                    .map(section -> createSection(template, section))
                    .collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    private Section createSection(Template template, TemplateSection templateSection) {
        // parseBoolean turns a null or non-"true" collapsible value into false; a missing column
        // count becomes 1.
        return Section.create()
                .withId(templateSection.getId())
                .withTitle(Optional.ofNullable(createSectionLabel(templateSection)))
                .withSubtitle(Optional.ofNullable(templateSection.getSubtitle()))
                .withCollapsible(Boolean.parseBoolean(templateSection.getCollapsible()))
                .withColumnCount(templateSection.getColumns() != null ? templateSection.getColumns().intValue() : 1)
                .withFields(createFields(template, templateSection.getFields()));
    }

    private List<Field<?,?>> createFields(Template template, List<TemplateField> fields) {
        if(fields != null){
            return fields.stream()
                    .map(templateField -> createField(template, templateField))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private Field<?,?> createField(Template template, TemplateField templateField){
        Field<?,?> field;
        String componentType = templateField.getComponentType();
        // A blank or null component type falls back to a plain text field, so the switch never
        // sees null.
        if(StringUtils.isBlank(componentType)){
            componentType = "Literal";
        }

        // telephone fields are always treated as phone numbers, whatever their declared component type
        if(templateField.getId().equals("homeTelephoneNumber") || templateField.getId().equals("workTelephoneNumber")
                || templateField.getId().equals("mobileNumber"))
        {
            componentType = "PhoneNumber";
        }

        LoggingDomain.FORM.trace("component type type: " + componentType);

        // Names match exactly and case-sensitively. Any other type logs a warning and yields an
        // UnknownField, so one unknown type does not stop the form from being built.
        switch(componentType){
            case "Literal":
                field = createTextField(templateField);
                break;
            case "Choice":
                field = createSingleChoiceField(templateField);
                break;
            case "MultipleChoice":
                field = createMultipleChoiceField(templateField);
                break;
            case "Address":
                field = createAddressField(templateField);
                break;
            case "YesNo":
                field = createYesNoField();
                break;
            case "Usage":
                field = createUsageField();
                break;
            case "Tariff":
                field = createTariffField(templateField);
                break;
            case "Number":
                field = createNumberField();
                break;
            case "Password":
                field = createPasswordField();
                break;
            case "Date":
                field = createDateField();
                break;
            case "Email":
                field = createEmailField();
                break;
            case "Component":
                field = createComponentField(template, templateField);
                break;
            case "Hidden":
                field = createHiddenField(templateField);
                break;
            case "PhoneNumber":
                field = createPhoneNumberField(templateField);
                break;
            default:
                LoggingDomain.FORM.warn("unsupported literal templateField of type " + componentType);
                field = UnknownField.create();
        }

        // Enhance field
        field = field
                .withId(templateField.getId())
                .withRequestingFocus(Optional.ofNullable(templateField.isRequestFocus()).orElse(false))
                .withDefaultValue(Optional.ofNullable(templateField.getDefault()))
                .withLabel(createFieldLabel(templateField))
                .withFieldType(Optional.ofNullable(templateField.getFieldType()))
                .withHelpText(Optional.ofNullable(templateField.getHelpText()))
                .withPromptText(Optional.ofNullable(templateField.getPromptText()))
                .withDescription(Optional.ofNullable(templateField.getDescription()))
                .withRequired(Boolean.parseBoolean(templateField.getRequired()))
                .withDisplayOn(Optional.ofNullable(templateField.getDisplayOn()));

        // Support adding multiple occurrences to the field
        if(StringUtils.isNotBlank(templateField.getMaxOccur())) {
            // The max text is parsed only when present: "3" gives 3, while text that is not an
            // integer gives Integer.MAX_VALUE.
            int max;
            try {
                max = Integer.parseInt(templateField.getMaxOccur());
            } catch (NumberFormatException ex){
                max = Integer.MAX_VALUE;
            }
            // repeat fields only if the source field hasn't already been repeat enabled
            if(!(field instanceof ComponentField) && max > 1) {
                // With max 3, a plain field becomes the only child of a new ComponentField that
                // carries just its id, its label and the max of 3. Every other setting stays on
                // the child.
                field = ComponentField.create()
                        .withId(field.getId())
                        .withLabel(field.getLabel())
                        .withMaxOccurrence(max)
                        .withFields(field);
            } else {
                // A ComponentField, or a max of 1 or less, keeps the field itself and only records
                // the max on it.
                field = field.withMaxOccurrence(max);
            }
        }

        // Before any wrapping, the field already holds the template's id, label, texts, default
        // value, field type, display condition and required flag. A missing requestFocus counts as
        // false, and required is true only for the text "true" in any letter case.
        return field;
    }

    private ComponentField createComponentField(Template template, TemplateField templateField) {
        // Takes the first component whose id equals the field's component id; the component set
        // must be present. Its fields go back through createFields, so nested components and
        // repeats are handled the same way.
        Optional<TemplateComponent> templateComponent = template.getComponentSet().getComponents().stream()
                .filter(component -> component.getId().equals(templateField.getComponentId()))
                .findFirst();
        if(templateComponent.isPresent()){
            return ComponentField.create()
                    .withId(templateField.getId())
                    .withFields(createFields(template, templateComponent.get().getFieldSet().getFields()));
        } else {
            String msg = "the template references an unknown component, component id = " + templateField.getComponentId();
            LoggingDomain.FORM.error(msg);
            // An unknown reference aborts the whole template with IllegalArgumentException instead
            // of degrading to an UnknownField.
            throw new IllegalArgumentException(msg);
        }
    }

    private Field<?,?> createYesNoField() {
        return YesNoField.create();
    }

    private Field<?,?> createPasswordField() {
        return PasswordField.create();
    }

    private Field<?,?> createDateField() {
        return DateField.create();
    }

    private Field<?,?> createEmailField() {
        return EmailField.create();
    }

    private Field<?,?> createHiddenField(TemplateField field){
        // The template's value becomes the field's current value, and it may be null.
        return HiddenField.create().withValue(field.getValue());
    }

    private Field<?,?> createPhoneNumberField(TemplateField field) {
        String value = field.getValue();
        PhoneNumberField phoneNumberField = PhoneNumberField.create()
                .withExpectedPhoneNumberType(PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE);
        // A blank template value leaves the value from createDefaultValue in place.
        if(!StringUtils.isBlank(value)){
            phoneNumberField = phoneNumberField.withValue(value);
        }
        // the phone number type is inferred from the field id
        if(field.getId().equals("mobileNumber")){
            phoneNumberField = phoneNumberField.withExpectedPhoneNumberType(PhoneNumberUtil.PhoneNumberType.MOBILE);
        }
        return phoneNumberField;
    }

    private Field<?,?> createTariffField(TemplateField templateField) {
        TariffField field =  TariffField.create();
        // getPropertyValue returns an empty string when the property is absent, and isNotBlank
        // skips it, so no product type is set here.
        String property = getPropertyValue(templateField, "product-type");
        if (StringUtils.isNotBlank(property)) {
            field = field.withProductType(property);
        }
        return field;
    }

    private Field<?,?> createUsageField() {
        return UsageField.create();
    }

    private Field<?,?> createNumberField() {
        return DecimalField.create();
    }

    private Field<?,?> createAddressField(TemplateField field) {
        String country = getPropertyValue(field, "country");
        // A missing country property comes back as an empty string, which is not null, so it logs
        // the warning too; only a property with a null value skips it. The address type is England
        // whatever the country.
        if(!ENGLAND.equals(country) && country != null){
            LoggingDomain.FORM.warn("unsupported country for address field: " + country);
        }
        return AddressField.create().withType(AddressField.Type.ENGLAND);
    }

    private Field<?,?> createTextField(TemplateField templateField) {
        // A null regex becomes an empty Optional.
        TextField textField = TextField.create().withRegex(Optional.ofNullable(templateField.getRegex()));
        String multilinePropertyValue = getPropertyValue(templateField, "multiline");
        // Rows are read only when multiline parses to true. Multiline "true" with rows "5" gives a
        // five-row text area; "false" sets single-line and ignores rows.
        if(StringUtils.isNotBlank(multilinePropertyValue)){
            boolean multiline = Boolean.parseBoolean(multilinePropertyValue);
            textField = textField.withMultiline(multiline);
            if(multiline){
                String rows = getPropertyValue(templateField, "rows");
                if(StringUtils.isNotBlank(rows)){
                    try{
                        textField = textField.withNumberOfRows(Integer.parseInt(rows));
                    } catch (NumberFormatException ex){
                        // An unparseable row count leaves the number of rows unchanged and is only
                        // logged.
                        LoggingDomain.FORM.warn("parsing the number of rows for a text area has failed");
                    }
                }
            }
        }
        return textField;
    }

    private Field<?,?> createSingleChoiceField(TemplateField templateField) {
        SingleValueChoiceField choiceField = configureOptionsAndOrientationOfChoiceField(
                SingleValueChoiceField.create(),
                templateField);
        String choiceType = getPropertyValue(templateField, "choice-type");
        if(StringUtils.isNotBlank(choiceType)){
            // The property is upper-cased to match an enum constant name; a name with no matching
            // constant makes Enum.valueOf throw IllegalArgumentException.
            choiceField = choiceField.withType(SingleValueChoiceField.Type.valueOf(choiceType.toUpperCase()));
        }
        return choiceField;
    }

    private Field<?,?> createMultipleChoiceField(TemplateField templateField) {
        return configureOptionsAndOrientationOfChoiceField(
                MultipleValueChoiceField.create(),
                templateField);
    }

    private <T extends ValueChoiceField<T,?>> T configureOptionsAndOrientationOfChoiceField(T choiceField, TemplateField templateField){
        if(templateField.getOptions() != null) {
            // Each option becomes a Value whose label is the option's value, or its id when the
            // value is blank. The raw Collection cast bypasses the generic check on the list's
            // element type.
            choiceField = (T) choiceField
                    .withOptions(FXCollections.observableArrayList((Collection) templateField.getOptions().getOption().stream()
                        .map(option -> Value.create()
                                .withId(option.getId())
                                .withLabel(createOptionValue(option))
                                .withDefaultValue(option.isDefault())
                                .withDescription(createOptionDescription(templateField, option))
                                .withParentId(Optional.ofNullable(option.getParentValue()))
                                .withJsonValue(Optional.ofNullable(option.getJsonValue()))
                        )
                        .collect(Collectors.toList())));
        }
        String orientation = templateField.getOrientation();
        if(StringUtils.isNotBlank(orientation)){
            // "vertical" becomes Orientation.VERTICAL; a name that is not an Orientation constant
            // throws IllegalArgumentException.
            choiceField = choiceField.withOrientation(Orientation.valueOf(templateField.getOrientation().toUpperCase()));
        }
        String parentId = getPropertyValue(templateField, "parent-id");
        if(StringUtils.isNotBlank(parentId)){
            // Set only when non-blank, so otherwise the parent id is left unset here.
            choiceField = choiceField.withParentId(Optional.ofNullable(parentId));
        }
        return choiceField;
    }

    private String createOptionValue(TemplateFieldOption option) {
        return StringUtils.isNotBlank(option.getValue()) ? option.getValue() : option.getId();
    }

    private Optional<String> createOptionDescription(TemplateField templateField, TemplateFieldOption option) {
        // every option uses the help text of its field
        return Optional.ofNullable(templateField.getHelpText());
    }

    private String getPropertyValue(TemplateField templateField, String propertyName) {
        // Yields the value of the first property with that id, or an empty string when there is no
        // configuration or no match. A matching property with a null value yields null, which the
        // callers' blank checks treat like empty.
        String propertyValue = "";
        TemplateFieldConfiguration fieldConfiguration = templateField.getConfiguration();
        if(fieldConfiguration != null){
            Optional<TemplateFieldProperty> property = fieldConfiguration.getProperty().stream()
                    .filter(p -> p.getId().equals(propertyName))
                    .findFirst();
            if(property.isPresent()){
                propertyValue = property.get().getValue();
            }
        }
        return propertyValue;
    }

    private String createSectionLabel(TemplateSection section){ return  createLabel(section.getTitle(), section.getId());
    }

    private String createPageLabel(TemplatePage page){ return  createLabel(page.getTitle(), page.getId());
    }

    private String createFieldLabel(TemplateField field){
        return createLabel(field.getLabel(), field.getId());
    }

    private String createLabel(String label, String name){
        // Returns the label unchanged, so a null title or label stays null and becomes an empty
        // Optional for pages and sections.
        return label;
    }
}
