// Stand-in for the maker's form template schema type TemplateFieldOption (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

import com.google.gson.annotations.SerializedName;

public class TemplateFieldOption {

    private String id;
    private String value;
    private String jsonValue;
    private String parentValue;
    @SerializedName("default")
    private boolean defaultOption;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    public String getParentValue() {
        return parentValue;
    }

    public boolean isDefault() {
        return defaultOption;
    }
}
