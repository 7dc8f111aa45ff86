// Stand-in for the maker's ResolutionTemplate model (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

public class ResolutionTemplate {
    private String templateId;
    private String label;

    public String getTemplateId() {
        return templateId;
    }

    public String getLabel() {
        return label;
    }

    /** The label, which the task drawer's template combo shows. */
    @Override
    public String toString() {
        return label;
    }
}
