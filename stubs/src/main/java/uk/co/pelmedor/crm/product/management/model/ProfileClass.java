// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.ProfileClass: the settlement profile classes of electricity meters, with the kind of property each belongs to.
package uk.co.pelmedor.crm.product.management.model;

public enum ProfileClass {
    PC_00(PropertyType.ANY),
    PC_01(PropertyType.DOMESTIC),
    PC_02(PropertyType.DOMESTIC),
    PC_03(PropertyType.COMMERCIAL),
    PC_04(PropertyType.COMMERCIAL),
    PC_05(PropertyType.COMMERCIAL),
    PC_06(PropertyType.COMMERCIAL),
    PC_08(PropertyType.COMMERCIAL);

    private final PropertyType propertyType;

    ProfileClass(PropertyType propertyType) {
        this.propertyType = propertyType;
    }

    /** The class as meters carry it, e.g. "01". */
    public String getId() {
        return name().substring(3);
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    /** The class for a meter's value ("01", "1") or a constant name; null for anything else. */
    public static ProfileClass parse(String value) {
        for (ProfileClass pc : values()) {
            if (pc.name().equalsIgnoreCase(value) || pc.getId().equals(value)
                    || (value != null && value.matches("\\d+") && Integer.parseInt(value) == Integer.parseInt(pc.getId()))) {
                return pc;
            }
        }
        return null;
    }
}
