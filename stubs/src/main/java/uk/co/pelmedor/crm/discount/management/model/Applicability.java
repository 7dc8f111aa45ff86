// Stand-in for the maker's discount management model uk.co.pelmedor.crm.discount.management.model.Applicability: when a discount applies, with its parameters.
package uk.co.pelmedor.crm.discount.management.model;

import java.util.ArrayList;
import java.util.List;

public class Applicability {
    private List<ApplicabilityParameter> applicabilityParameters = new ArrayList<>();

    public List<ApplicabilityParameter> getApplicabilityParameters() {
        return applicabilityParameters;
    }

    public String summarize() {
        StringBuilder sb = new StringBuilder();
        applicabilityParameters.stream()
                .filter(p -> p.getDataType() == ApplicabilityParameter.DataType.DATE && p.getValue() != null)
                .forEach(p -> sb.append(sb.isEmpty() ? "" : ", ").append(p.getName()).append(": ").append(p.getValue()));
        return sb.toString();
    }
}
