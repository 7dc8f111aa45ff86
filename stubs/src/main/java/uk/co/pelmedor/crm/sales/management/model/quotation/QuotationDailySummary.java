// Stand-in for the maker's QuotationDailySummary model (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

import java.util.List;
import java.util.Map;

public class QuotationDailySummary {
    private Map<String, List<Double>> dailyData;

    public Map<String, List<Double>> getDailyData() {
        return dailyData;
    }
}
