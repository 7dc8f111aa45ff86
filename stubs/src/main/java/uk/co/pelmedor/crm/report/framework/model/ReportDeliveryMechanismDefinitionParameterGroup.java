// Stand-in for the maker's ReportDeliveryMechanismDefinitionParameterGroup model (uk.co.pelmedor.crm.report.framework.model).
package uk.co.pelmedor.crm.report.framework.model;

import java.util.ArrayList;
import java.util.List;

public class ReportDeliveryMechanismDefinitionParameterGroup {
    private String parameterName;
    private List<ReportDeliveryMechanismDefinitionParameter> definitionParameters = new ArrayList<>();

    public String getParameterName() {
        return parameterName;
    }

    public List<ReportDeliveryMechanismDefinitionParameter> getDefinitionParameters() {
        return definitionParameters;
    }
}
