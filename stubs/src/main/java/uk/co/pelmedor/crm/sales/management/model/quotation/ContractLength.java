// Stand-in for the maker's ContractLength model (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

public class ContractLength {
    private int length;
    private ContractLengthType contractLengthType;

    public void setLength(int length) {
        this.length = length;
    }

    public void setContractLengthType(ContractLengthType contractLengthType) {
        this.contractLengthType = contractLengthType;
    }

    @Override
    public String toString() {
        return length + " " + (contractLengthType == null ? "" : contractLengthType.name().toLowerCase());
    }
}
