// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.GasRatePlanAssignmentKey: region and payment method a rate plan is assigned for.
package uk.co.pelmedor.crm.product.management.model;

import java.util.Objects;
import uk.co.pelmedor.crm.market.model.GasDistributionRegion;

public class GasRatePlanAssignmentKey {
    private GasDistributionRegion distributionRegion;
    private PaymentMethod paymentMethod;

    public GasDistributionRegion getDistributionRegion() {
        return distributionRegion;
    }

    public void setDistributionRegion(GasDistributionRegion distributionRegion) {
        this.distributionRegion = distributionRegion;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GasRatePlanAssignmentKey other && Objects.equals(distributionRegion, other.distributionRegion)
                && paymentMethod == other.paymentMethod;
    }

    @Override
    public int hashCode() {
        return Objects.hash(distributionRegion, paymentMethod);
    }
}
