// Stand-in for the maker's ContractValueQuery model (uk.co.pelmedor.crm.revenue.management.model.query).
package uk.co.pelmedor.crm.revenue.management.model.query;

public class ContractValueQuery {
    private StatusQueryCriteria resolutionStatusQueryCriteria;
    private ValueQueryCriteria contractValueQueryCriteria;
    private TypeQueryCriteria contractTypeQueryCriteria;
    private SupplyStartDateQueryCriteria supplyStartDateQueryCriteria;

    public StatusQueryCriteria getResolutionStatusQueryCriteria() {
        return resolutionStatusQueryCriteria;
    }

    public void setResolutionStatusQueryCriteria(StatusQueryCriteria resolutionStatusQueryCriteria) {
        this.resolutionStatusQueryCriteria = resolutionStatusQueryCriteria;
    }

    public ValueQueryCriteria getContractValueQueryCriteria() {
        return contractValueQueryCriteria;
    }

    public void setContractValueQueryCriteria(ValueQueryCriteria contractValueQueryCriteria) {
        this.contractValueQueryCriteria = contractValueQueryCriteria;
    }

    public TypeQueryCriteria getContractTypeQueryCriteria() {
        return contractTypeQueryCriteria;
    }

    public void setContractTypeQueryCriteria(TypeQueryCriteria contractTypeQueryCriteria) {
        this.contractTypeQueryCriteria = contractTypeQueryCriteria;
    }

    public SupplyStartDateQueryCriteria getSupplyStartDateQueryCriteria() {
        return supplyStartDateQueryCriteria;
    }

    public void setSupplyStartDateQueryCriteria(SupplyStartDateQueryCriteria supplyStartDateQueryCriteria) {
        this.supplyStartDateQueryCriteria = supplyStartDateQueryCriteria;
    }
}
