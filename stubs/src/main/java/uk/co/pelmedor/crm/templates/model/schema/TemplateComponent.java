// Stand-in for the maker's form template schema type TemplateComponent (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

public class TemplateComponent {

    private String id;
    private TemplateFieldSet fieldSet;

    public String getId() {
        return id;
    }

    public TemplateFieldSet getFieldSet() {
        return fieldSet;
    }
}
