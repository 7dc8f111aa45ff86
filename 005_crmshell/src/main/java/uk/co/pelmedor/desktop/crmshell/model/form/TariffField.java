package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Objects;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;

/**
 * A field that represents a selection from a choice of a tariffs.
 */
public final class TariffField extends Field<TariffField, ProductContractDefinition> {

    private String productType;

    private TariffField() {}

    public static TariffField create() {
        return new TariffField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public TariffField cloneField() {
        // Fails with a null exception if the product type was never set, because withProductType
        // rejects null.
        return initSuperclassFields(create().withProductType(getProductType()));
    }
    public String getProductType() {
        return productType;
    }

    public TariffField withProductType(String type) {
        // Null is rejected, so a field with no product type cannot be cloned.
        productType = Objects.requireNonNull(type, "product type can not be null");
        return this;
    }

}
