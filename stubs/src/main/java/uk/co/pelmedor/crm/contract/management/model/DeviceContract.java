// Stand-in for the maker's DeviceContract (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public class DeviceContract extends ServiceContract {
}
