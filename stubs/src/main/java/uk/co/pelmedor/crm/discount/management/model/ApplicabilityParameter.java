// Stand-in for the maker's discount management model uk.co.pelmedor.crm.discount.management.model.ApplicabilityParameter.
package uk.co.pelmedor.crm.discount.management.model;

import java.time.ZonedDateTime;

public class ApplicabilityParameter {
    private String name;
    private DataType dataType;
    private Object value;

    public ApplicabilityParameter(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The value; a date arrives as text when the record was sent as JSON. */
    public Object getValue() {
        if (dataType == DataType.DATE && value instanceof String text) {
            value = ZonedDateTime.parse(text);
        }
        return value;
    }

    public enum DataType {
        BOOLEAN, DATE, NUMBER, TEXT
    }
}
