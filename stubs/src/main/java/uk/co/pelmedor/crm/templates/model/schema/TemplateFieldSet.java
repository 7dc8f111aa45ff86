// Stand-in for the maker's form template schema type TemplateFieldSet (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

import java.util.List;

public class TemplateFieldSet {

    private List<TemplateField> fields;

    public List<TemplateField> getFields() {
        return fields;
    }
}
