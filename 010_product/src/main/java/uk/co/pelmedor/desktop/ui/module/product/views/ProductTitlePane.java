/*
 * Title pane for a product that, on each product change, sets the product's icon, an expiry badge,
 * an error flag and the formatted expiry date. A null product leaves the previous display in
 * place.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.desktop.crmshell.EntityTitlePane;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class ProductTitlePane extends EntityTitlePane {

    private final ProductIconUtil productIconUtil = new ProductIconUtil();

    public ProductTitlePane() {
        setExtraName("Expires:");

        product.addListener((InvalidationListener) it->{
            Product product = getProduct();
            if (product != null) {
                setIcon(productIconUtil.getIcon(product));
                ZonedDateTime expiryDate = product.getExpiryDate();

                if (expiryDate != null) {
                    // Counts whole days from today to the expiry's date. An expiry five days ahead
                    // gives "5 DAYS", while today or any past date gives 0 or less and shows the
                    // EXPIRED badge with the error flag.
                    long between = ChronoUnit.DAYS.between(LocalDate.now(), expiryDate);
                    if (between <= 0) {
                        setBadge("EXPIRED");
                        setError(true);
                    } else {
                        // MessageFormat formats the number for the default locale, so in an
                        // English locale 1500 days shows as "1,500 DAYS".
                        setBadge(MessageFormat.format("{0} DAYS", between));
                        setError(false);
                    }
                    setExtraValue(DateTimeFormatters.Date.LONG_FORMATTER.format(expiryDate));
                } else {
                    setBadge(null);
                    setExtraValue("Unknown");
                }
            }
        });
    }

    private final ObjectProperty<Product> product = new SimpleObjectProperty<>(this, "product");

    public Product getProduct() { return product.get(); }

    public ObjectProperty<Product> productProperty() { return product; }

    public void setProduct(Product product) { this.product.set(product); }
}
