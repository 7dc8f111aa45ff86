// Stand-in for the maker's form template schema type TemplatePageSet (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

import java.util.List;

public class TemplatePageSet {

    private List<TemplatePage> pages;

    public List<TemplatePage> getPages() {
        return pages;
    }
}
