/*
 * Session strip cell for product sessions that sets an icon based on the runtime type of the
 * session's model object whenever the cell's item changes. Devices and subscriptions get their
 * icon from ProductIconUtil. Tariffs and rate plans get fixed font icons: electricity and gas rate
 * plans share RATE_PLAN, and both regional rate plan types share REGIONAL_RATE_PLAN.
 */
package uk.co.pelmedor.desktop.ui.module.product.toolbar;

import jakarta.inject.Inject;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.desktop.crmshell.SessionStripCell;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;
import uk.co.pelmedor.desktop.ui.module.product.ProductSession;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class ProductSessionStripCell
    extends SessionStripCell<ProductSession<?, ?>> {

    @Inject
    public ProductSessionStripCell(ProductManagementModule module, ProductIconUtil productIconUtil) {
        super(module);

        // When the item becomes null, or its model matches none of the branches, setIcon is not
        // called and the cell keeps its earlier icon.
        itemProperty().addListener((obs) -> {
            var session = getItem();

            if(session != null) {
                Object modelObject = session.getModelObject();

                // Both types are passed to getIcon as Product, which picks the icon for the
                // specific product.
                if (modelObject instanceof Device ||
                        modelObject instanceof Subscription) {
                    setIcon(productIconUtil.getIcon((Product) modelObject));
                } else if (modelObject instanceof ElectricityTariff) {
                    setIcon(new FontIcon(CrmIcon.ELECTRICITY));
                } else if (modelObject instanceof ElectricityRatePlan) {
                    setIcon(new FontIcon(CrmIcon.RATE_PLAN));
                } else if (modelObject instanceof ElectricityRegionsRatePlans) {
                    setIcon(new FontIcon(CrmIcon.REGIONAL_RATE_PLAN));
                } else if (modelObject instanceof GasTariff) {
                    setIcon(new FontIcon(CrmIcon.GAS));
                } else if (modelObject instanceof GasRatePlan) {
                    setIcon(new FontIcon(CrmIcon.RATE_PLAN));
                } else if (modelObject instanceof GasRegionsRatePlans) {
                    setIcon(new FontIcon(CrmIcon.REGIONAL_RATE_PLAN));
                }
            }
        });

    }

}
