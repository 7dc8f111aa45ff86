// Stand-in for the maker's form template schema type Template (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

public class Template {

    private String label;
    private TemplatePageSet pageSet;
    private TemplateComponentSet componentSet;

    public String getLabel() {
        return label;
    }

    public TemplatePageSet getPageSet() {
        return pageSet;
    }

    public TemplateComponentSet getComponentSet() {
        return componentSet;
    }
}
