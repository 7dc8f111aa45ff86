// Stand-in for the maker's PCDSearchRequest (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public class PCDSearchRequest {
    private String customerId;
    private String gspGroupId;
    private String productTypeId;
    private String profileClass;

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setGspGroupId(String gspGroupId) {
        this.gspGroupId = gspGroupId;
    }

    public void setProductTypeId(String productTypeId) {
        this.productTypeId = productTypeId;
    }

    public void setProfileClass(String profileClass) {
        this.profileClass = profileClass;
    }
}
