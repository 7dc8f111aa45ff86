// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.CarbonIntensityClassifications.
package uk.co.pelmedor.crm.product.management.model;

public enum CarbonIntensityClassifications {
    ;

    public static CarbonIntensityClassifications parse(String value) {
        return valueOf(value);
    }
}
