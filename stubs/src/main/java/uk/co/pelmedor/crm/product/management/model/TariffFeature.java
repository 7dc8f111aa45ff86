// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.TariffFeature.
package uk.co.pelmedor.crm.product.management.model;

public enum TariffFeature {
    CARBON_INTENSITY_TARIFF("Carbon intensity tariff", "Prices follow the carbon intensity of the grid."),
    SOCIAL_CAUSE_CONTRIBUTION("Social cause contribution", "Part of every bill goes to a social cause."),
    BUNDLE_REWARDS("Bundle rewards", "Rewards for taking more than one product."),
    SEASONAL_PROMOTION("Seasonal promotion", "Discounted prices for part of the year.");

    private final String title;
    private final String description;

    TariffFeature(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
