// Stand-in for the maker's form template schema type TemplatePage (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

public class TemplatePage {

    private String id;
    private String title;
    private Integer labelWidth;
    private TemplateSectionSet sectionSet;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getLabelWidth() {
        return labelWidth;
    }

    public TemplateSectionSet getSectionSet() {
        return sectionSet;
    }
}
