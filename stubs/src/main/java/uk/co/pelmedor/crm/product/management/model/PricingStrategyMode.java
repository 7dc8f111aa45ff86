// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.PricingStrategyMode: how the prices of a rate plan are worked out.
package uk.co.pelmedor.crm.product.management.model;

public enum PricingStrategyMode {
    MANUAL("Prices are entered by hand."),
    MINIMAL("The lowest prices that cover the costs."),
    OPTIMAL("Prices balanced between margin and competitiveness."),
    THRESHOLD("Prices kept under a threshold."),
    BASELINE("Prices follow a baseline."),
    AGILE("Prices follow the wholesale market half hour by half hour."),
    PARTIAL_OVERRIDE("Some prices are entered by hand, the rest are worked out.");

    private final String description;

    PricingStrategyMode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public StrategyModeConfigurations getConfiguration() {
        return StrategyModeConfigurations.NO_OP;
    }
}
