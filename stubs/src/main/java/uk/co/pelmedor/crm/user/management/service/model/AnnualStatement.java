// Stand-in for the maker's model AnnualStatement (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public class AnnualStatement {

    private String value;
    private String year;

    public String getValue() {
        return value;
    }

    public String getYear() {
        return year;
    }
}
