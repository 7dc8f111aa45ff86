/*
 * Shows a product contract definition as an entity title. A listener on the contract property
 * rewrites the icon, title, expiry badge and expiry value on every change. Setting the contract to
 * null changes nothing, so the previous contract's values stay on screen.
 */
package uk.co.pelmedor.desktop.ui.module.contract;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.desktop.crmshell.EntityTitlePane;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class ContractTitlePane extends EntityTitlePane {

    private final ProductIconUtil iconUtil;

    public ContractTitlePane() {
        iconUtil = new ProductIconUtil();

        setSuperTitle("ORIGINATOR PRODUCT");
        setExtraName("Expires:");

        // The field initializer below runs before this constructor body, so the property already
        // exists when the listener is added.
        contract.addListener(observable -> {
            ProductContractDefinition contract = getContract();
            if (contract != null) {
                if (contract.getProduct() != null) {
                    setIcon(iconUtil.getIcon(contract.getProduct()));
                    setTitle(contract.getProduct().getName());
                } else {
                    setIcon(null);
                    setTitle("(Product Missing)");
                }

                ZonedDateTime expiryDate = contract.getExpiryDate();

                if (expiryDate != null) {
                    // The expiry is compared by calendar date with today. An expiry tomorrow gives
                    // 1 and the badge "1 DAYS". An expiry today or earlier gives 0 or less, which
                    // shows EXPIRED with the error flag set.
                    long days = ChronoUnit.DAYS.between(LocalDate.now(), expiryDate);
                    if (days <= 0) {
                        setBadge("EXPIRED");
                        setError(true);
                    } else {
                        setBadge(MessageFormat.format("{0} DAYS", days));
                        setError(false);
                    }
                    setExtraValue(DateTimeFormatters.Date.LONG_FORMATTER.format(expiryDate));
                } else {
                    // The error flag is not reset here, so an error set for a previous contract
                    // remains.
                    setBadge(null);
                    setExtraValue("Unknown");
                }
            }
        });
    }

    private final ObjectProperty<ProductContractDefinition> contract = new SimpleObjectProperty<>(this, "contract");

    public ProductContractDefinition getContract() {
        return contract.get();
    }

    public ObjectProperty<ProductContractDefinition> contractProperty() {
        return contract;
    }

    public void setContract(ProductContractDefinition contract) {
        this.contract.set(contract);
    }
}
