// Stand-in for the maker's EmailQuotationRequest model (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

public class EmailQuotationRequest {
    private String quotationId;
    private String email;

    public void setQuotationId(String quotationId) {
        this.quotationId = quotationId;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
