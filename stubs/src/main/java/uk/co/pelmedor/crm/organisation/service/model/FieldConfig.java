// Stand-in for the maker's configured form field (uk.co.pelmedor.crm.organisation.service.model).
package uk.co.pelmedor.crm.organisation.service.model;

import java.util.List;

public class FieldConfig {

    private String fieldId;
    private String fieldName;
    private String fieldType;
    private List<String> fieldOptions;

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public List<String> getFieldOptions() {
        return fieldOptions;
    }
}
