// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.GasPriceFactor.
package uk.co.pelmedor.crm.product.management.model;

public class GasPriceFactor extends PriceFactor<GasPriceFactorType> {
    public GasPriceFactor copy() {
        return copyInto(new GasPriceFactor());
    }
}
