// Stand-in for the maker's Satisfaction model (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

import java.util.List;

public class Satisfaction {
    private List<SatisfactionSpecification> specs;
    private Integer rating;

    public List<SatisfactionSpecification> getSpecs() {
        return specs;
    }

    public Integer getRating() {
        return rating;
    }
}
