// Stand-in for the maker's PCDInfo (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.util.List;
import java.util.Map;

public class PCDInfo {
    private String productContractDefinitionId;
    private String name;
    private List<Map<String, Object>> productData;

    public String getProductContractDefinitionId() {
        return productContractDefinitionId;
    }

    public String getName() {
        return name;
    }

    public List<Map<String, Object>> getProductData() {
        return productData;
    }
}
