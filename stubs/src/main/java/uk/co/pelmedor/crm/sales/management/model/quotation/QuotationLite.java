// Stand-in for the maker's QuotationLite model (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

import java.time.LocalDate;

public record QuotationLite(String id, String name, String assignee, String customerName, LocalDate createDate, LocalDate expiredDate, State status, String productType) {
}
