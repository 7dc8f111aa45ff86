// Stand-in for the maker's product contract model uk.co.pelmedor.crm.product.management.contract.model.ContractCondition: a condition a product contract can carry.
package uk.co.pelmedor.crm.product.management.contract.model;

import java.util.List;
import uk.co.pelmedor.crm.common.conditions.CriteriaParameter;
import uk.co.pelmedor.crm.common.conditions.ParameterDataType;

public class ContractCondition {
    private String id;
    private String name;
    private String description;
    private String criteriaRule;
    private CriteriaParameter criteriaParameter;
    private String conditionLanguage;
    private List<String> availableConditionLanguages;
    private List<String> availableDataSources;
    private List<ParameterDataType> availableParameterDataTypes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCriteriaRule() {
        return criteriaRule;
    }

    public void setCriteriaRule(String criteriaRule) {
        this.criteriaRule = criteriaRule;
    }

    public CriteriaParameter getCriteriaParameter() {
        return criteriaParameter;
    }

    public void setCriteriaParameter(CriteriaParameter criteriaParameter) {
        this.criteriaParameter = criteriaParameter;
    }

    public String getConditionLanguage() {
        return conditionLanguage;
    }

    public void setConditionLanguage(String conditionLanguage) {
        this.conditionLanguage = conditionLanguage;
    }

    public List<String> getAvailableConditionLanguages() {
        return availableConditionLanguages;
    }

    public void setAvailableConditionLanguages(List<String> availableConditionLanguages) {
        this.availableConditionLanguages = availableConditionLanguages;
    }

    public List<String> getAvailableDataSources() {
        return availableDataSources;
    }

    public void setAvailableDataSources(List<String> availableDataSources) {
        this.availableDataSources = availableDataSources;
    }

    public List<ParameterDataType> getAvailableParameterDataTypes() {
        return availableParameterDataTypes;
    }

    public void setAvailableParameterDataTypes(List<ParameterDataType> availableParameterDataTypes) {
        this.availableParameterDataTypes = availableParameterDataTypes;
    }
}
