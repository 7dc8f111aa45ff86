// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor.
package uk.co.pelmedor.crm.product.management.model;

public class ElectricityPriceFactor extends PriceFactor<ElectricityPriceFactorType> {
    public ElectricityPriceFactor copy() {
        return copyInto(new ElectricityPriceFactor());
    }
}
