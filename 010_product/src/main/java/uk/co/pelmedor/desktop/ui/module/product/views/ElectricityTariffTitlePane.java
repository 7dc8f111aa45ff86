/*
 * Adds a label under the product title showing whether an electricity tariff imports or exports
 * supply, updated whenever the product changes.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import javafx.beans.InvalidationListener;
import javafx.scene.control.Label;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.SupplyDirection;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class ElectricityTariffTitlePane extends ProductTitlePane {

    public ElectricityTariffTitlePane() {
        Label directionLabel = new Label();
        directionLabel.getStyleClass().add("tariff-direction-label");

        setSubTitleGraphic(directionLabel);

        productProperty().addListener((InvalidationListener) it -> {
            Product product = getProduct();
            if (product != null) {
                // Any non-null product set on this pane must be an ElectricityTariff, or the cast
                // throws ClassCastException; clearing the product blanks the label and its icon.
                ElectricityTariff tariff = (ElectricityTariff) product;
                SupplyDirection supplyDirection = tariff.getSupplyDirection();
                // Every direction other than IMPORT is shown as EXPORT.
                if (supplyDirection.equals(SupplyDirection.IMPORT)) {
                    directionLabel.setText("IMPORT");
                    directionLabel.setGraphic(new FontIcon(CrmIcon.IMPORT));
                } else {
                    directionLabel.setText("EXPORT");
                    directionLabel.setGraphic(new FontIcon(CrmIcon.EXPORT));
                }
            } else {
                directionLabel.setText("");
                directionLabel.setGraphic(null);
            }
        });
    }
}
