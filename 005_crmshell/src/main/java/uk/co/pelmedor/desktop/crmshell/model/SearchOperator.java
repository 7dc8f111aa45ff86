package uk.co.pelmedor.desktop.crmshell.model;

/**
 * How a property is compared in a property search; the empty checks take no value.
 */
public enum SearchOperator {

    EQUALS(true),
    NOT_EQUALS(true),
    BETWEEN(true),
    NOT_BETWEEN(true),
    IS_EMPTY(false);

    /**
     * False only for IS_EMPTY, which tests for a missing value and takes no operand.
     */
    private final boolean requiredValue;

    SearchOperator(boolean requiredValue) {
        this.requiredValue = requiredValue;
    }

    public boolean isRequiredValue() {
        return requiredValue;
    }
}
