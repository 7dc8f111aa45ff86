// Stand-in for the maker's model MeterReadingRequestBehaviour (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public class MeterReadingRequestBehaviour {

    private ReadingSubmissionStyle submissionStyle;
    private ReadingSubmissionType submissionType;

    public void setSubmissionStyle(ReadingSubmissionStyle submissionStyle) {
        this.submissionStyle = submissionStyle;
    }

    public void setSubmissionType(ReadingSubmissionType submissionType) {
        this.submissionType = submissionType;
    }
}
