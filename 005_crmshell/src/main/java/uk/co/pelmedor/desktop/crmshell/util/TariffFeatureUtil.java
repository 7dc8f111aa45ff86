/*
 * Maps each tariff feature to the icon shown for it. Seasonal promotions reuse the discounts icon,
 * and any feature not listed throws IllegalArgumentException instead of returning a fallback.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.crm.product.management.model.TariffFeature;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class TariffFeatureUtil {

	public static Ikon getIkon(TariffFeature feature) {
		return switch (feature) {
			case CARBON_INTENSITY_TARIFF -> CrmIcon.CARBON_INTENSITY_TARIFF;
			case SOCIAL_CAUSE_CONTRIBUTION -> CrmIcon.SOCIAL_CAUSE_CONTRIBUTION;
			case BUNDLE_REWARDS -> CrmIcon.BUNDLE_REWARDS;
			case SEASONAL_PROMOTION -> CrmIcon.DISCOUNTS;
			default -> throw new IllegalArgumentException("unknown tariff feature: " + feature);
		};
	}
}
