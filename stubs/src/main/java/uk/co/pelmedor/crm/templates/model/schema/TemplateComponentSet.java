// Stand-in for the maker's form template schema type TemplateComponentSet (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

import java.util.List;

public class TemplateComponentSet {

    private List<TemplateComponent> components;

    public List<TemplateComponent> getComponents() {
        return components;
    }
}
