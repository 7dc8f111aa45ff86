// Stand-in for the maker's ReportDeliveryMechanism model (uk.co.pelmedor.crm.report.framework.model).
package uk.co.pelmedor.crm.report.framework.model;

import java.util.ArrayList;
import java.util.List;

public class ReportDeliveryMechanism {
    private List<ReportDeliveryMechanismDefinitionParameterGroup> definitionParameterGroups = new ArrayList<>();
    private ReportDeliveryMechanismDefinition deliveryMechanismDefinition;

    public List<ReportDeliveryMechanismDefinitionParameterGroup> getDefinitionParameterGroups() {
        return definitionParameterGroups;
    }

    public ReportDeliveryMechanismDefinition getDeliveryMechanismDefinition() {
        return deliveryMechanismDefinition;
    }
}
