// Stand-in for the maker's payment schedule frequencies (uk.co.pelmedor.crm.organisation.service.model).
package uk.co.pelmedor.crm.organisation.service.model;

public enum FrequencyType {
    NONE, DAILY, WEEKLY, MONTHLY, QUARTERLY, YEARLY
}
