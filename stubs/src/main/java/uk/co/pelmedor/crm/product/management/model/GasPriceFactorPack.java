// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.GasPriceFactorPack.
package uk.co.pelmedor.crm.product.management.model;

public class GasPriceFactorPack extends PriceFactorPack<GasPriceFactor> {
}
