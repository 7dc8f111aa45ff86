// Stand-in for the maker's form template schema type TemplateFieldProperty (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

public class TemplateFieldProperty {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
