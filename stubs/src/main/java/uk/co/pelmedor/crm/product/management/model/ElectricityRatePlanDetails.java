// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanDetails: the prices of one region of an electricity regions rate plan.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectricityRatePlanDetails {
    private Map<ProfileClass, List<Rate>> rates = new HashMap<>();
    private List<ElectricityPriceFactor> regionalPriceFactors = new ArrayList<>();
    private List<PaymentMethod> paymentMethods = new ArrayList<>();

    public Map<ProfileClass, List<Rate>> getRates() {
        return rates;
    }

    public void setRates(Map<ProfileClass, List<Rate>> rates) {
        this.rates = rates;
    }

    public List<ElectricityPriceFactor> getRegionalPriceFactors() {
        return regionalPriceFactors;
    }

    public void setRegionalPriceFactors(List<ElectricityPriceFactor> regionalPriceFactors) {
        this.regionalPriceFactors = regionalPriceFactors;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }
}
