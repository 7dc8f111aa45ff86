// Stand-in for the maker's form template schema type TemplateField (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

import com.google.gson.annotations.SerializedName;

public class TemplateField {

    private String id;
    private String label;
    private String componentType;
    private String componentId;
    private String fieldType;
    private String dataType;
    private String entityAttributeType;
    private String helpText;
    private String promptText;
    private String description;
    private String required;
    private String displayOn;
    private String maxOccur;
    private String regex;
    private String orientation;
    private String value;
    private TemplateFieldConfiguration configuration;
    private TemplateFieldOptions options;
    @SerializedName("default")
    private String defaultValue;
    private Boolean requestFocus;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getComponentType() {
        return componentType;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getDataType() {
        return dataType;
    }

    public String getEntityAttributeType() {
        return entityAttributeType;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getPromptText() {
        return promptText;
    }

    public String getDescription() {
        return description;
    }

    public String getRequired() {
        return required;
    }

    public String getDisplayOn() {
        return displayOn;
    }

    public String getMaxOccur() {
        return maxOccur;
    }

    public String getRegex() {
        return regex;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getValue() {
        return value;
    }

    public TemplateFieldConfiguration getConfiguration() {
        return configuration;
    }

    public TemplateFieldOptions getOptions() {
        return options;
    }

    public String getDefault() {
        return defaultValue;
    }

    public Boolean isRequestFocus() {
        return requestFocus;
    }
}
