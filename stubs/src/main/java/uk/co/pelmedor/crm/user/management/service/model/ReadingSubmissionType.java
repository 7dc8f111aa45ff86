// Stand-in for the maker's enum ReadingSubmissionType (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum ReadingSubmissionType {
    PERSIST_WITH_SUBMIT
}
