// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanAssignmentKey: region and payment method a rate plan is assigned for.
package uk.co.pelmedor.crm.product.management.model;

import java.util.Objects;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;

public class ElectricityRatePlanAssignmentKey {
    private ElectricityDistributionRegion distributionRegion;
    private PaymentMethod paymentMethod;

    public ElectricityDistributionRegion getDistributionRegion() {
        return distributionRegion;
    }

    public void setDistributionRegion(ElectricityDistributionRegion distributionRegion) {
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
        return o instanceof ElectricityRatePlanAssignmentKey other && Objects.equals(distributionRegion, other.distributionRegion)
                && paymentMethod == other.paymentMethod;
    }

    @Override
    public int hashCode() {
        return Objects.hash(distributionRegion, paymentMethod);
    }
}
