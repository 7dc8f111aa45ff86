/*
 * Maps a contract value to one of four statuses by counting its introspection check results, and
 * gives each status a display category and a rank for comparison.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue;

import java.util.Comparator;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.crm.revenue.management.model.EstimatedContractValue;

public enum EstimatedContractValueStatus implements Status, Comparator<EstimatedContractValueStatus> {
    BLOCKED(1) {
        @Override
        public StatusCategory getStatusCategory() {
            return StatusCategory.ERROR;
        }
    },
    ERROR(2) {
        @Override
        public StatusCategory getStatusCategory() {
            return StatusCategory.WARNING;
        }
    },
    IN_PROGRESS(3) {
        @Override
        public StatusCategory getStatusCategory() {
            return StatusCategory.NEUTRAL;
        }
    },
    ON_TRACK(4) {
        @Override
        public StatusCategory getStatusCategory() {
            return StatusCategory.OK;
        }
    };

    /**
     * Rank used by compare. It runs from 1 to 4 in declaration order, so it agrees with the enum's
     * natural ordering.
     */
    private final int order;

    EstimatedContractValueStatus(int order) {
        this.order = order;
    }

    @Override
    public int compare(EstimatedContractValueStatus o1, EstimatedContractValueStatus o2) {
        return Integer.compare(o1.order, o2.order);
    }

    /**
     * Zero results give ON_TRACK, one or two give IN_PROGRESS, three or four give ERROR, and five
     * or more give BLOCKED. A null list counts as zero, so for example 3 results give ERROR.
     */
    public static EstimatedContractValueStatus valueOf(EstimatedContractValue value) {
        int nIssues = value.getIntrospectionCheckResults() == null? 0 : value.getIntrospectionCheckResults().size();
        if (nIssues == 0) {
            return ON_TRACK;
        } else if (nIssues <= 2) {
            return IN_PROGRESS;
        } else if (nIssues <= 4) {
            return ERROR;
        }
        return BLOCKED;
    }

}
