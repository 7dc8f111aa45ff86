// Stand-in for the maker's form template schema type TemplateSection (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

import java.util.List;

public class TemplateSection {

    private String id;
    private String title;
    private String subtitle;
    private String collapsible;
    private Integer columns;
    private List<TemplateField> fields;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCollapsible() {
        return collapsible;
    }

    public Integer getColumns() {
        return columns;
    }

    public List<TemplateField> getFields() {
        return fields;
    }
}
