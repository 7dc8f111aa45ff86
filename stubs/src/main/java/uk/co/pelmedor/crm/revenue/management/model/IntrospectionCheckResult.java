// Stand-in for the maker's IntrospectionCheckResult model (uk.co.pelmedor.crm.revenue.management.model).
package uk.co.pelmedor.crm.revenue.management.model;

public class IntrospectionCheckResult {
    private String mprn;

    public String getMprn() {
        return mprn;
    }

    public void setMprn(String mprn) {
        this.mprn = mprn;
    }
}
