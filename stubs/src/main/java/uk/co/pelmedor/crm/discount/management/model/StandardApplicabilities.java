// Stand-in for the maker's discount management model uk.co.pelmedor.crm.discount.management.model.StandardApplicabilities: the applicabilities a discount can have.
package uk.co.pelmedor.crm.discount.management.model;

public class StandardApplicabilities {
    public static class EveryTime extends Applicability {
    }

    public static class OneOff extends Applicability {
    }

    public static class BetweenDates extends Applicability {
        public BetweenDates() {
            getApplicabilityParameters().add(new ApplicabilityParameter("From", ApplicabilityParameter.DataType.DATE));
            getApplicabilityParameters().add(new ApplicabilityParameter("Until", ApplicabilityParameter.DataType.DATE));
        }
    }

    public static class UntilDate extends Applicability {
        public UntilDate() {
            getApplicabilityParameters().add(new ApplicabilityParameter("Until", ApplicabilityParameter.DataType.DATE));
        }
    }
}
