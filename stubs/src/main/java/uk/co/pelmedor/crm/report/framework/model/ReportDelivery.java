// Stand-in for the maker's ReportDelivery model (uk.co.pelmedor.crm.report.framework.model).
package uk.co.pelmedor.crm.report.framework.model;

public class ReportDelivery {
    private ReportDeliveryMechanism reportDeliveryMethod;

    public ReportDeliveryMechanism getReportDeliveryMethod() {
        return reportDeliveryMethod;
    }
}
