// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.GasPriceFactorType.
package uk.co.pelmedor.crm.product.management.model;

public enum GasPriceFactorType implements PriceFactorType {
    OPERATING_COST(FactorValueType.AMOUNT_PER_THERM, PriceFactorDomain.UNIT_RATE),
    TRANSPORTATION_CAPACITY_CHARGE(FactorValueType.AMOUNT_PER_DAY, PriceFactorDomain.STANDING_CHARGE);

    private final FactorValueType factorValueType;
    private final PriceFactorDomain priceFactorDomain;

    GasPriceFactorType(FactorValueType factorValueType, PriceFactorDomain priceFactorDomain) {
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
