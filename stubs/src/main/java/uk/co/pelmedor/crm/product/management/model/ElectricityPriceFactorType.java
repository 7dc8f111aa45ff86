// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorType.
package uk.co.pelmedor.crm.product.management.model;

public enum ElectricityPriceFactorType implements PriceFactorType {
    DISTRIBUTION_NETWORK_CHARGE(FactorValueType.DISTRIBUTION_NETWORK_CHARGE, PriceFactorDomain.UNIT_RATE),
    TRANSMISSION_NETWORK_CHARGE(FactorValueType.TRANSMISSION_NETWORK_CHARGE, PriceFactorDomain.UNIT_RATE),
    VAT_FOR_INCLUSIVE_PRICE(FactorValueType.PERCENTAGE, PriceFactorDomain.BOTH);

    private final FactorValueType factorValueType;
    private final PriceFactorDomain priceFactorDomain;

    ElectricityPriceFactorType(FactorValueType factorValueType, PriceFactorDomain priceFactorDomain) {
        this.factorValueType = factorValueType;
        this.priceFactorDomain = priceFactorDomain;
    }

    @Override
    public String getLabel() {
        return name().charAt(0) + name().substring(1).toLowerCase().replace('_', ' ');
    }

    @Override
    public FactorValueType getFactorValueType() {
        return factorValueType;
    }

    @Override
    public PriceFactorDomain getPriceFactorDomain() {
        return priceFactorDomain;
    }
}
