// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.CustomerType.
package uk.co.pelmedor.crm.product.management.model;

public enum CustomerType {
    DOMESTIC, NON_DOMESTIC;

    public String getLabel() {
        return name().charAt(0) + name().substring(1).toLowerCase().replace('_', ' ');
    }

    public static CustomerType parse(String value) {
        for (CustomerType v : values()) {
            if (v.name().equalsIgnoreCase(value)) {
                return v;
            }
        }
        return null;
    }
}
