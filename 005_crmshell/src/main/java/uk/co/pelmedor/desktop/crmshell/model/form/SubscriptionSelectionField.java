package uk.co.pelmedor.desktop.crmshell.model.form;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.product.management.model.Subscription;

/**
 * A field that represents a selection from a choice of some subscriptions.
 */
public final class SubscriptionSelectionField extends Field<SubscriptionSelectionField, Subscription> {

    /**
     * Holds no list until withSubscriptions is called, so the getter returns null before that.
     */
    private final ListProperty<Subscription> subscriptions = new SimpleListProperty<>();

    private SubscriptionSelectionField() {}

    public static SubscriptionSelectionField create() {
        return new SubscriptionSelectionField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public SubscriptionSelectionField cloneField() {
        // The subscription list is carried into the clone by reference.
        return initSuperclassFields(create().withSubscriptions(subscriptions.get()));
    }

    public SubscriptionSelectionField withSubscriptions(ObservableList<Subscription> infos) {
        // The list is stored by reference, not copied.
        subscriptions.set(infos);
        return this;
    }

    public ObservableList<Subscription> getSubscriptions() {
        return subscriptions.get();
    }
}
