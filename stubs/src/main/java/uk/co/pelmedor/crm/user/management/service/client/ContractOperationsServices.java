// Stand-in for the maker's service client ContractOperationsServices (uk.co.pelmedor.crm.user.management.service.client).
package uk.co.pelmedor.crm.user.management.service.client;

public interface ContractOperationsServices {
}
