// Stand-in for the maker's model CustomerLite (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import uk.co.pelmedor.crm.product.management.model.CustomerType;

import java.util.Map;

public class CustomerLite {

    private Map<String, Object> additionalProperties;
    private String addressId;
    private String companyName;
    private String companyRegistrationNumber;
    private CustomerType customerType;
    private String firstName;
    private String gid;
    private String id;
    private String lastName;
    private String salutation;
    private CustomerStatus status;

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyRegistrationNumber() {
        return companyRegistrationNumber;
    }

    public void setCompanyRegistrationNumber(String companyRegistrationNumber) {
        this.companyRegistrationNumber = companyRegistrationNumber;
    }

    public CustomerType getCustomerType() {
        return customerType;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getGid() {
        return gid;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public CustomerStatus getStatus() {
        return status;
    }

    public void setStatus(CustomerStatus status) {
        this.status = status;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getFullName() {
        return firstName + " " + lastName;
    }
}
