// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.requests.UpliftRatePlanRequest: a new rate plan from a template with its prices raised.
package uk.co.pelmedor.crm.product.management.model.requests;

public class UpliftRatePlanRequest {
    private String ratePlanId;
    private String name;
    private double uplift;
    private String mpan;

    public UpliftRatePlanRequest(String ratePlanId, String name, double uplift, String mpan) {
        this.ratePlanId = ratePlanId;
        this.name = name;
        this.uplift = uplift;
        this.mpan = mpan;
    }

    public String getRatePlanId() {
        return ratePlanId;
    }

    public String getName() {
        return name;
    }

    public double getUplift() {
        return uplift;
    }

    public String getMpan() {
        return mpan;
    }
}
