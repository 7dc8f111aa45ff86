// Stand-in for the maker's form template schema type TemplateFieldConfiguration (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

import java.util.List;

public class TemplateFieldConfiguration {

    private List<TemplateFieldProperty> property;

    public List<TemplateFieldProperty> getProperty() {
        return property;
    }
}
