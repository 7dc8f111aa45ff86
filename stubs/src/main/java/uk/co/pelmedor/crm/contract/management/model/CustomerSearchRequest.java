// Stand-in for the maker's CustomerSearchRequest (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.user.management.service.model.CustomerStatus;

public class CustomerSearchRequest {
    private CustomerStatus status;
    private CustomerType type;
    private String id;
    private String firstName;
    private String lastName;
    private String town;
    private String postalCode;
    private String emailAddress;
    private String contractId;
    private String companyName;
    private String companyRegistrationNumber;

    public void setStatus(CustomerStatus status) {
        this.status = status;
    }

    public void setType(CustomerType type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyRegistrationNumber(String companyRegistrationNumber) {
        this.companyRegistrationNumber = companyRegistrationNumber;
    }
}
