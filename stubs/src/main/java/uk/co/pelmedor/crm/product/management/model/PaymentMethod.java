// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.PaymentMethod.
package uk.co.pelmedor.crm.product.management.model;

public enum PaymentMethod {
    MONTHLY_DIRECT_DEBIT, MONTHLY_NON_DIRECT_DEBIT;

    public String getLabel() {
        return name().charAt(0) + name().substring(1).toLowerCase().replace('_', ' ');
    }
}
