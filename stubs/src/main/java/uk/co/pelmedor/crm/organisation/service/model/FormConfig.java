// Stand-in for the maker's configuration of the extra fields of a form (uk.co.pelmedor.crm.organisation.service.model).
package uk.co.pelmedor.crm.organisation.service.model;

import java.util.List;

public class FormConfig {

    private String formType;
    private String productType;
    private List<FieldConfig> additionalFields;
    private List<FieldConfig> optionalFields;

    public String getFormType() {
        return formType;
    }

    public String getProductType() {
        return productType;
    }

    public List<FieldConfig> getAdditionalFields() {
        return additionalFields;
    }

    public List<FieldConfig> getOptionalFields() {
        return optionalFields;
    }
}
