// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.PropertyType.
package uk.co.pelmedor.crm.product.management.model;

public enum PropertyType {
    ANY, COMMERCIAL, DOMESTIC, ELECTRIC_VEHICLE;

    public static PropertyType parse(String value) {
        for (PropertyType v : values()) {
            if (v.name().equalsIgnoreCase(value)) {
                return v;
            }
        }
        return null;
    }
}
