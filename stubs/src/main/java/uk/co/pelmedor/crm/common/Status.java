// Stand-in for the maker's Status interface (uk.co.pelmedor.crm.common).
package uk.co.pelmedor.crm.common;

public interface Status {

    String name();

    StatusCategory getStatusCategory();
}
