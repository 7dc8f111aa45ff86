// Stand-in for the maker's payment schedule entry (uk.co.pelmedor.crm.organisation.service.model).
package uk.co.pelmedor.crm.organisation.service.model;

public class ScheduleItem {

    private FrequencyType frequencyType;
    private String label;
    private String scheduleName;

    public FrequencyType getFrequencyType() {
        return frequencyType;
    }

    public String getLabel() {
        return label;
    }

    public String getScheduleName() {
        return scheduleName;
    }
}
