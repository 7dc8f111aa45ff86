/*
 * Form field for a Double amount paired with an observable currency that defaults to pound
 * sterling (GBP).
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Currency;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public final class CurrencyField extends Field<CurrencyField, Double> {

    private ObjectProperty<Currency> currency = new SimpleObjectProperty<>(this, "currency", Currency.getInstance("GBP"));

    private CurrencyField() {
    }

    public static CurrencyField create() {
        return new CurrencyField();
    }

    @Override
    public CurrencyField cloneField() {
        // Copies the current currency value, not the property, so the clone's currency can change
        // independently.
        return initSuperclassFields(create().withCurrency(getCurrency()));
    }

    public Currency getCurrency() {
        return currency.get();
    }

    public ObjectProperty<Currency> currencyProperty() {
        return currency;
    }

    public CurrencyField withCurrency(Currency currency) {
        this.currency.set(currency);
        return this;
    }

    public CurrencyField withCurrencyProperty(ObjectProperty<Currency> currency) {
        // Replaces the property object itself, so this field shares currency changes with any
        // other holder of that property. Listeners on the old property stop seeing updates.
        this.currency = currency;
        return this;
    }
}
