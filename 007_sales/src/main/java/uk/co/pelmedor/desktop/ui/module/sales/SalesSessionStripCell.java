/*
 * Draws one entry in the sales module's session strip and chooses its icon from the session's
 * model object. A listener on the cell's item reacts to every item change. For product sessions,
 * devices and subscriptions get the icon that ProductIconUtil picks for the product. Electricity
 * and gas tariffs, rate plans and regional rate plans get fixed CrmIcon glyphs.
 */
package uk.co.pelmedor.desktop.ui.module.sales;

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
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionStripCell;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;
import uk.co.pelmedor.desktop.ui.module.product.ProductSession;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class SalesSessionStripCell extends SessionStripCell<Session<?, ?>> {

    @Inject
    public SalesSessionStripCell(SalesManagementModule module, ProductIconUtil productIconUtil) {
        super(module);
        // Items that are not ProductSession instances skip setIcon, and so do model objects that
        // match no branch; in both cases the cell keeps whatever icon it already had.
        itemProperty().addListener(it -> {
            Session<?, ?> item = getItem();
            if (item instanceof ProductSession<?, ?> session) {
                if (session != null) {
                    Object modelObject = session.getModelObject();
                    // Device and Subscription are cast to Product for ProductIconUtil. The
                    // electricity and gas rate plans share the RATE_PLAN icon, and both regional
                    // types share REGIONAL_RATE_PLAN.
                    if(modelObject instanceof Device || modelObject instanceof Subscription){
                        setIcon(productIconUtil.getIcon((Product) modelObject));
                    } else if(modelObject instanceof ElectricityTariff){
                        setIcon(new FontIcon(CrmIcon.ELECTRICITY));
                    } else if(modelObject instanceof ElectricityRatePlan){
                        setIcon(new FontIcon(CrmIcon.RATE_PLAN));
                    } else if(modelObject instanceof ElectricityRegionsRatePlans){
                        setIcon(new FontIcon(CrmIcon.REGIONAL_RATE_PLAN));
                    } else if(modelObject instanceof GasTariff){
                        setIcon(new FontIcon(CrmIcon.GAS));
                    } else if(modelObject instanceof GasRatePlan){
                        setIcon(new FontIcon(CrmIcon.RATE_PLAN));
                    }else if(modelObject instanceof GasRegionsRatePlans){
                        setIcon(new FontIcon(CrmIcon.REGIONAL_RATE_PLAN));
                    }
                }
            }
        });
    }
}
