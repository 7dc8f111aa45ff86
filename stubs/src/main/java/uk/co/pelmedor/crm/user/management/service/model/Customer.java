// Stand-in for the maker's Customer model (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;

public class Customer {

    private String companyName;
    private Contacts contacts;
    private String firstName;
    private String lastName;
    private String salutation;
    private SummarizedAddress summarizedAddress;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public void setSummarizedAddress(SummarizedAddress summarizedAddress) {
        this.summarizedAddress = summarizedAddress;
    }
}
