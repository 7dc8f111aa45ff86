/*
 * Decimal number field that shows its currency's symbol as a label on the left and rebuilds that
 * label whenever the currency changes.
 */
package uk.co.pelmedor.desktop.crmshell.fields;

import java.util.Currency;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;

/**
 * A text field that supplies a currency symbol and only allows numeric input.
 */
public class CurrencyNumberTextField extends DoubleNumberTextField {

    public CurrencyNumberTextField() {
        getStyleClass().add("currency-number-field");
        currencyProperty().addListener(it -> updateView());
        // Field initializers run before this body, so the currency already holds GBP when the
        // first label is built.
        updateView();
    }

    public CurrencyNumberTextField(Currency currency) {
        this();
        setCurrency(currency);
    }

    private void updateView() {
        // Currency.getSymbol uses the default locale and can return the ISO code itself, so the
        // GBP and EUR codes are mapped to the pound and euro signs; any other symbol is shown as
        // returned.
        String symbol = switch (getCurrency().getSymbol()) {
            case "GBP" -> "\u00A3";
            case "EUR" -> "\u20AC";
            default -> getCurrency().getSymbol();
        };
        Label symbolLabel = new Label(symbol);
        symbolLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        symbolLabel.getStyleClass().add("symbol-label");
        // Replaces any previous left node, so repeated updates leave a single label.
        setLeft(symbolLabel);
    }

    private final ObjectProperty<Currency> currency = new SimpleObjectProperty<>(this, "currency", Currency.getInstance("GBP"));

    public Currency getCurrency() {
        return currency.get();
    }

    public ObjectProperty<Currency> currencyProperty() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency.set(currency);
    }
}
