// Stand-in for the maker's model CriteriaParameter (uk.co.pelmedor.crm.common.conditions).
package uk.co.pelmedor.crm.common.conditions;

public class CriteriaParameter {

    private Object actualValue;
    private ParameterDataType criteriaType;
    private String dataSource;
    private Object expectedValue;
    private String label;
    private String name;
    private boolean mandatory;

    public Object getActualValue() {
        return actualValue;
    }

    public void setActualValue(Object actualValue) {
        this.actualValue = actualValue;
    }

    public ParameterDataType getCriteriaType() {
        return criteriaType;
    }

    public String getDataSource() {
        return dataSource;
    }

    public Object getExpectedValue() {
        return expectedValue;
    }

    public void setExpectedValue(Object expectedValue) {
        this.expectedValue = expectedValue;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setCriteriaType(ParameterDataType criteriaType) {
        this.criteriaType = criteriaType;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setName(String name) {
        this.name = name;
    }
}
