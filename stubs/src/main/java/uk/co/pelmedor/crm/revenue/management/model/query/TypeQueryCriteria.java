// Stand-in for the maker's TypeQueryCriteria model (uk.co.pelmedor.crm.revenue.management.model.query).
package uk.co.pelmedor.crm.revenue.management.model.query;

public class TypeQueryCriteria {
}
