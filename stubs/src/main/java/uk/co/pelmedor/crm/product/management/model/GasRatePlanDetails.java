// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.GasRatePlanDetails: the prices of one region of a gas regions rate plan.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.List;

public class GasRatePlanDetails {
    private GasRatePlan gasRatePlan;
    private List<GasPriceFactor> regionalPriceFactors = new ArrayList<>();
    private List<PaymentMethod> paymentMethods = new ArrayList<>();

    public GasRatePlan getGasRatePlan() {
        return gasRatePlan;
    }

    public void setGasRatePlan(GasRatePlan gasRatePlan) {
        this.gasRatePlan = gasRatePlan;
    }

    public List<GasPriceFactor> getRegionalPriceFactors() {
        return regionalPriceFactors;
    }

    public void setRegionalPriceFactors(List<GasPriceFactor> regionalPriceFactors) {
        this.regionalPriceFactors = regionalPriceFactors;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }
}
