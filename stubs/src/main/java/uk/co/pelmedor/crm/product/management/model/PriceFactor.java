// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.PriceFactor: what electricity and gas price factors share.
package uk.co.pelmedor.crm.product.management.model;

import java.util.Map;
import uk.co.pelmedor.crm.common.connection.SeedData;

public class PriceFactor<T extends PriceFactorType> {
    private String name;
    private T factorType;
    private PriceFactorRequirement factorRequirement;
    private PriceFactorDomain priceFactorDomain;
    private PriceFactorMode priceFactorMode;
    private FactorValueType factorValueType;
    private Object factorValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public T getFactorType() {
        return factorType;
    }

    public void setFactorType(T factorType) {
        this.factorType = factorType;
    }

    public PriceFactorRequirement getFactorRequirement() {
        return factorRequirement;
    }

    public void setFactorRequirement(PriceFactorRequirement factorRequirement) {
        this.factorRequirement = factorRequirement;
    }

    public PriceFactorDomain getPriceFactorDomain() {
        return priceFactorDomain;
    }

    public void setPriceFactorDomain(PriceFactorDomain priceFactorDomain) {
        this.priceFactorDomain = priceFactorDomain;
    }

    public PriceFactorMode getPriceFactorMode() {
        return priceFactorMode;
    }

    public void setPriceFactorMode(PriceFactorMode priceFactorMode) {
        this.priceFactorMode = priceFactorMode;
    }

    public FactorValueType getFactorValueType() {
        return factorValueType;
    }

    public void setFactorValueType(FactorValueType factorValueType) {
        this.factorValueType = factorValueType;
    }

    public void setFactorValue(Object factorValue) {
        this.factorValue = factorValue;
    }

    /** The value, turned back into the charge that its value type names when it arrives as plain JSON. */
    public Object getFactorValue() {
        if (factorValue instanceof Map<?, ?> && factorValueType != null) {
            Class<?> type = switch (factorValueType) {
                case YEARLY_CHARGE -> YearlyCharge.class;
                case DISTRIBUTION_NETWORK_CHARGE -> DistributionNetworkCharge.class;
                case TRANSMISSION_NETWORK_CHARGE -> TransmissionNetworkCharge.class;
                default -> null;
            };
            if (type != null) {
                factorValue = SeedData.GSON.fromJson(SeedData.GSON.toJsonTree(factorValue), type);
            }
        }
        return factorValue;
    }

    protected <P extends PriceFactor<T>> P copyInto(P copy) {
        copy.setName(name);
        copy.setFactorType(factorType);
        copy.setFactorRequirement(factorRequirement);
        copy.setPriceFactorDomain(priceFactorDomain);
        copy.setPriceFactorMode(priceFactorMode);
        copy.setFactorValueType(factorValueType);
        copy.setFactorValue(factorValue);
        return copy;
    }
}
