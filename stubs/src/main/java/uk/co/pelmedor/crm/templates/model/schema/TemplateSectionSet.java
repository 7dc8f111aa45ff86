// Stand-in for the maker's form template schema type TemplateSectionSet (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

import java.util.List;

public class TemplateSectionSet {

    private List<TemplateSection> sections;

    public List<TemplateSection> getSections() {
        return sections;
    }
}
