// Stand-in for the maker's product contract model uk.co.pelmedor.crm.product.management.contract.model.LegalTemplateDefinition.
package uk.co.pelmedor.crm.product.management.contract.model;

import java.time.ZonedDateTime;

public class LegalTemplateDefinition {
    private String id;
    private String name;
    private String description;
    private ZonedDateTime createdDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }
}
