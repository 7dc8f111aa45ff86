// Stand-in for the maker's discount management model uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability: a discount attached to a product or contract.
package uk.co.pelmedor.crm.discount.management.model;

public class DiscounterApplicability {
    private String id;
    private Discounter.Descriptor descriptor;
    private DiscounterStatus status;
    private Applicability applicability;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Discounter.Descriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(Discounter.Descriptor descriptor) {
        this.descriptor = descriptor;
    }

    public DiscounterStatus getStatus() {
        return status;
    }

    public void setStatus(DiscounterStatus status) {
        this.status = status;
    }

    public Applicability getApplicability() {
        return applicability;
    }

    public void setApplicability(Applicability applicability) {
        this.applicability = applicability;
    }
}
