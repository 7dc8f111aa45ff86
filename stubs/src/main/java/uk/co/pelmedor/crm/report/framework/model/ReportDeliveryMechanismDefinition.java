// Stand-in for the maker's ReportDeliveryMechanismDefinition model (uk.co.pelmedor.crm.report.framework.model).
package uk.co.pelmedor.crm.report.framework.model;

import java.util.ArrayList;
import java.util.List;

public class ReportDeliveryMechanismDefinition {
    private DeliveryMechanismType deliveryMechanismType;
    private List<ReportDeliveryMechanismDefinitionParameter> definitionParameters = new ArrayList<>();

    public DeliveryMechanismType getDeliveryMechanismType() {
        return deliveryMechanismType;
    }

    public List<ReportDeliveryMechanismDefinitionParameter> getDefinitionParameters() {
        return definitionParameters;
    }
}
