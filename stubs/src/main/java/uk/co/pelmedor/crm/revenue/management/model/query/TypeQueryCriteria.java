// Stand-in for the maker's TypeQueryCriteria model (uk.co.pelmedor.crm.revenue.management.model.query).
package uk.co.pelmedor.crm.revenue.management.model.query;

import java.util.List;

public class TypeQueryCriteria {
    private List<String> types;

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
}
