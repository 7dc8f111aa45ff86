// Stand-in for the maker's model ContactUpdateRequest (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public class ContactUpdateRequest {

    private Contact contact;
    private ContactType contactType;

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType;
    }

    public Contact getContact() {
        return contact;
    }

    public ContactType getContactType() {
        return contactType;
    }
}
