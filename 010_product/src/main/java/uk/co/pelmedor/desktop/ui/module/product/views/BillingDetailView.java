/*
 * Shows a product's billing details as label and value items, rebuilding the list each time the
 * product property changes. The constructor hooks refresh to the property. refresh picks the rows
 * by product type and fills them, using createBillingText to join the tariff's billing frequencies
 * for display.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.product.management.model.BillingFrequency;
import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.desktop.crmshell.view.PropertyDetailView;
import uk.co.pelmedor.desktop.crmshell.view.PropertyItem;
import uk.co.pelmedor.desktop.ui.module.product.util.BillingFrequencyUtil;

public class BillingDetailView extends PropertyDetailView {

    private final BillingFrequencyUtil frequencyUtil = new BillingFrequencyUtil();

    public BillingDetailView() {
        // The cast picks the InvalidationListener overload. refresh reads the value through
        // getProduct, which revalidates the property so that the next change fires again.
        product.addListener((InvalidationListener) it-> refresh());
        setDetailText("EDIT BILLING DETAILS");
    }

    public void refresh() {
        PropertyItem currencyItem = new PropertyItem("CURRENCY", "...");
        PropertyItem billingFrequencyItem = new PropertyItem("BILLING FREQUENCY", "...");
        PropertyItem chargedPer30Mins = new PropertyItem("CHARGED PER 30 MINS", "...");
        PropertyItem exitFees = new PropertyItem("EXIT FEES", "...");

        Product product = getProduct();
        currencyItem.setValue(product.getCurrencyCode());

        if (product instanceof ElectricityTariff tariff) {
            // Electricity tariffs get four rows, including half-hourly charging; gas tariffs get
            // three, and any other product gets only the currency.
            getItems().setAll(currencyItem, chargedPer30Mins, billingFrequencyItem, exitFees);

            chargedPer30Mins.setValue(tariff.isHalfHourlyCharging() ? "Yes" : "No");
            billingFrequencyItem.setValue(createBillingText(tariff.getBillingFrequencies()));
            // Any currency code other than GBP, compared case-insensitively, gets a euro sign, so
            // "EUR" puts "€" before the exit fee value while "gbp" puts "£".
            boolean exitFeeEuro = !product.getCurrencyCode().equalsIgnoreCase("GBP");
            exitFees.setValue((exitFeeEuro ? "€" : "£") + ((ElectricityTariff) product).getExitFees());

        } else if (product instanceof GasTariff gasTariff) {
            getItems().setAll(currencyItem, billingFrequencyItem, exitFees);

            billingFrequencyItem.setValue(createBillingText(gasTariff.getBillingFrequencies()));
            boolean exitFeeEuro = !product.getCurrencyCode().equalsIgnoreCase("GBP");
            exitFees.setValue((exitFeeEuro ? "€" : "£") + ((GasTariff) product).getExitFees());

        } else {
            getItems().setAll(currencyItem);
        }
    }

    /**
     * Joins display names with ", " and no trailing separator, so two frequencies give their names
     * separated by one comma, and an empty list gives an empty string.
     */
    private String createBillingText(List<BillingFrequency> frequencies) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i < frequencies.size(); i++) {
            sb.append(frequencyUtil.getDisplayName(frequencies.get(i)));
            if (i < frequencies.size()-1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    private final ObjectProperty<Product> product = new SimpleObjectProperty<>(this, "product");

    public Product getProduct() { return product.get(); }

    public ObjectProperty<Product> productProperty() { return product; }

    public void setProduct(Product product) { this.product.set(product); }
}
