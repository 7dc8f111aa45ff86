package uk.co.pelmedor.desktop.crmshell.model.form;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.product.management.model.ProductType;

/**
 * A field that represents a selection from a choice of some product types.
 */
public final class ProductTypeSelectionField extends Field<ProductTypeSelectionField, ProductType> {

    /**
     * Holds no list until withProductTypes is called, so the getter returns null before that.
     */
    private final ListProperty<ProductType> productTypes = new SimpleListProperty<>();

    private ProductTypeSelectionField() {}

    public static ProductTypeSelectionField create() {
        return new ProductTypeSelectionField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public ProductTypeSelectionField cloneField() {
        // The product type list is carried into the clone by reference.
        return initSuperclassFields(create()).withProductTypes(getProductTypes());
    }

    public ProductTypeSelectionField withProductTypes(ObservableList<ProductType> infos) {
        // The list is stored by reference, not copied.
        productTypes.set(infos);
        return this;
    }

    public ObservableList<ProductType> getProductTypes() {
        return productTypes.get();
    }
}
