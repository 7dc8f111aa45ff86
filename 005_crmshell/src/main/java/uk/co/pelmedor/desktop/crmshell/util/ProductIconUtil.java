/*
 * Chooses CrmIcon glyphs for products, rate plans, tariff types and rate-plan types, returning
 * either the Ikon code or a new FontIcon. The Product and String overloads all funnel into
 * getIconCode(String), which matches on the product type id. The other overloads decide directly
 * from the argument's class or enum value.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import jakarta.inject.Singleton;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.RatePlanType;
import uk.co.pelmedor.crm.product.management.model.TariffType;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class ProductIconUtil {

    /**
     * A new FontIcon is created on every call, so each caller gets its own node, since a JavaFX
     * node can sit in only one place in the scene graph.
     */
    public FontIcon getIcon(final String productTypeName) {
        return new FontIcon(getIconCode(productTypeName));
    }

    public Ikon getIconCode(final Product product) {
        return getIconCode(product.getProductTypeId());
    }

    public Ikon getIconCode(final String productTypeName) {
        final CrmIcon res;

        // Matching is exact and case-sensitive. A null name throws NullPointerException from the
        // string switch.
        switch (productTypeName) {
            case "SolarPanel" -> res = CrmIcon.SOLAR_PANEL;
            case "FeedInTariff" -> res = CrmIcon.FEED_IN;
            case "DebtRepayment" -> res = CrmIcon.DEBT_REPAYMENT;
            case "BroadBand" -> res = CrmIcon.BROADBAND;
            case "HomeGateway" -> res = CrmIcon.HOME_GATEWAY;
            case "SmartLight" -> res = CrmIcon.SMARTBULB;
            case "ElectricitySupply" -> res = CrmIcon.ELECTRICITY;
            case "GasSupply" -> res = CrmIcon.GAS;
            case "ElectricityRatePlan", "GasRatePlan" -> res = CrmIcon.RATE_PLAN;
            case "GasRegionsRatePlans", "ElectricityRegionsRatePlans" -> res = CrmIcon.REGIONAL_RATE_PLAN;
            // Any unlisted type name falls back to the QUOTE icon.
            default -> res = CrmIcon.QUOTE;
        }

        return res;
    }

    public FontIcon getIcon(final Product product) {
        final String productTypeName = product.getProductTypeId();
        return getIcon(productTypeName);
    }

    public FontIcon getIcon(final RatePlanLite ratePlan) {
        FontIcon fontIcon;
        // Any RatePlanLite that is neither a GasRatePlan nor an ElectricityRatePlan, including
        // null, gets the regional icon.
        if (!(ratePlan instanceof GasRatePlan) && !(ratePlan instanceof ElectricityRatePlan)) {
            fontIcon = new FontIcon(CrmIcon.REGIONAL_RATE_PLAN);
        } else {
            fontIcon = new FontIcon(CrmIcon.RATE_PLAN);
        }

        return fontIcon;
    }

    public FontIcon getIcon(final TariffType tariffType) {
        return switch (tariffType) {
            case FIXED -> new FontIcon(CrmIcon.FIXED_TARIFF);
            case ONLINE -> new FontIcon(CrmIcon.ONLINE_TARIFF);
            case STANDARD -> new FontIcon(CrmIcon.STANDARD_TARIFF);
            case VARIABLE -> new FontIcon(CrmIcon.VARIABLE_TARIFF);
            // Tariff types without an icon yield null, so callers must cope with a missing
            // graphic.
            default -> null;
        };
    }

    public FontIcon getIcon(final RatePlanType ratePlanType) {
        return switch (ratePlanType) {
            case FLAT_RATE -> new FontIcon(CrmIcon.FLAT_RATE);
            case TIME_OF_USE -> new FontIcon(CrmIcon.TIME_OF_USE_RATE);
            case ECONOMY_SEVEN -> new FontIcon(CrmIcon.ECONOMY_7);
            case ECONOMY_TEN -> new FontIcon(CrmIcon.ECONOMY_10);
            // Likewise, rate-plan types outside these four yield null.
            default -> null;
        };
    }
}
