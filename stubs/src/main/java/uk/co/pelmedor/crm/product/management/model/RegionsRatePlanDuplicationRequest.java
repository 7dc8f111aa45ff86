// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.RegionsRatePlanDuplicationRequest: copy a regions rate plan with discounted prices.
package uk.co.pelmedor.crm.product.management.model;

public class RegionsRatePlanDuplicationRequest {
    private String ratePlanId;
    private String name;
    private double discountedRateFactor;
    private double discountedStandingCharge;

    public RegionsRatePlanDuplicationRequest(String ratePlanId, String name, double discountedRateFactor, double discountedStandingCharge) {
        this.ratePlanId = ratePlanId;
        this.name = name;
        this.discountedRateFactor = discountedRateFactor;
        this.discountedStandingCharge = discountedStandingCharge;
    }

    public String getRatePlanId() {
        return ratePlanId;
    }

    public String getName() {
        return name;
    }

    public double getDiscountedRateFactor() {
        return discountedRateFactor;
    }

    public double getDiscountedStandingCharge() {
        return discountedStandingCharge;
    }
}
