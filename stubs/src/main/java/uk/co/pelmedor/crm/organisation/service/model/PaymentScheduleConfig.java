// Stand-in for the maker's payment schedule configuration (uk.co.pelmedor.crm.organisation.service.model).
package uk.co.pelmedor.crm.organisation.service.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PaymentScheduleConfig {

    private EnumMap<FrequencyType, Map<String, List<ScheduleItem>>> schedules;

    public EnumMap<FrequencyType, Map<String, List<ScheduleItem>>> getSchedules() {
        return schedules;
    }
}
