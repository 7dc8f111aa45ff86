// Stand-in for the maker's product management enum uk.co.pelmedor.crm.product.management.model.StrategyModeConfigurations: the value a pricing strategy asks for.
package uk.co.pelmedor.crm.product.management.model;

public enum StrategyModeConfigurations {
    NO_OP(null, null);

    private final String label;
    private final FactorValueType valueType;

    StrategyModeConfigurations(String label, FactorValueType valueType) {
        this.label = label;
        this.valueType = valueType;
    }

    public String getLabel() {
        return label;
    }

    public FactorValueType getValueType() {
        return valueType;
    }
}
