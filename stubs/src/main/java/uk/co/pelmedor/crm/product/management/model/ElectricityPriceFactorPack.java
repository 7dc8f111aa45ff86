// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorPack.
package uk.co.pelmedor.crm.product.management.model;

public class ElectricityPriceFactorPack extends PriceFactorPack<ElectricityPriceFactor> {
}
