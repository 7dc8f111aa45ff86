// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.PriceFactorPack: a named set of price factors.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.List;

public class PriceFactorPack<T extends PriceFactor<?>> {
    private String name;
    private SupplyType packType;
    private PropertyType propertyType;
    private List<T> priceFactors = new ArrayList<>();

    public String getName() {
        return name;
    }

    public SupplyType getPackType() {
        return packType;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    public List<T> getPriceFactors() {
        return priceFactors;
    }
}
