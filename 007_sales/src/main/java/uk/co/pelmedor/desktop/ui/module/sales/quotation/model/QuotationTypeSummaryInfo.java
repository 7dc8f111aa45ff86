package uk.co.pelmedor.desktop.ui.module.sales.quotation.model;

/**
 * The number of quotations of one type, shown as a row of the launch pad's supply summary.
 */
public class QuotationTypeSummaryInfo {

    private final QuotationType type;
    private final int value;

    /**
     * An immutable pair. Neither argument is checked, so a null type or a negative count is kept
     * as given.
     */
    public QuotationTypeSummaryInfo(QuotationType type, int value) {
        this.type = type;
        this.value = value;
    }

    public QuotationType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
