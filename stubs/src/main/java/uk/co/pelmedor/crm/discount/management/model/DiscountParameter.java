// Stand-in for the maker's discount management model uk.co.pelmedor.crm.discount.management.model.DiscountParameter.
package uk.co.pelmedor.crm.discount.management.model;

public class DiscountParameter {
    private String name;
    private DataType dataType;
    private Object value;

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public enum DataType {
        AMOUNT, KILOWATT_UNITS, METRIC_UNITS, PERCENTAGE
    }
}
