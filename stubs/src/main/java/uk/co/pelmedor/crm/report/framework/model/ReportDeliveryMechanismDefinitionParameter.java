// Stand-in for the maker's ReportDeliveryMechanismDefinitionParameter model (uk.co.pelmedor.crm.report.framework.model).
package uk.co.pelmedor.crm.report.framework.model;

public class ReportDeliveryMechanismDefinitionParameter {
    private String parameterName;
    private Object defaultValue;

    public String getParameterName() {
        return parameterName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
