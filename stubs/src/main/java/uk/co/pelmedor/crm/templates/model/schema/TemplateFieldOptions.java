// Stand-in for the maker's form template schema type TemplateFieldOptions (uk.co.pelmedor.crm.templates.model.schema).
package uk.co.pelmedor.crm.templates.model.schema;

import java.util.List;

public class TemplateFieldOptions {

    private List<TemplateFieldOption> option;

    public List<TemplateFieldOption> getOption() {
        return option;
    }
}
