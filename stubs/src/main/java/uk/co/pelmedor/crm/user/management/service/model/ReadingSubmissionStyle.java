// Stand-in for the maker's enum ReadingSubmissionStyle (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum ReadingSubmissionStyle {
    ON_SPECIFIC_DATE, ON_SSD
}
