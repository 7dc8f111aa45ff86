// Stand-in for the maker's QuotationMonthlySummary model (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

import java.util.Map;

public class QuotationMonthlySummary {
    private Map<String, Map<String, Double>> monthlySummaryMapData;

    public Map<String, Map<String, Double>> getMonthlySummaryMapData() {
        return monthlySummaryMapData;
    }
}
