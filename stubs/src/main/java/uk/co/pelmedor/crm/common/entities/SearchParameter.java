// Stand-in for the maker's common search model uk.co.pelmedor.crm.common.entities.SearchParameter.
package uk.co.pelmedor.crm.common.entities;

public interface SearchParameter {
}
