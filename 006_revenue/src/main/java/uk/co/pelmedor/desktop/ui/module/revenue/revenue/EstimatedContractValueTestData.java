/*
 * Builds in-memory EstimatedContractValue samples without any service: one fixed set of 36 and
 * three random sets of 100 that differ only in their amount range. Every sample has the same
 * contract id, contract name, customer name and product type. They differ in amount, last modified
 * date and the number of introspection check results, and that number drives their status. All
 * public methods build their samples through the private two-argument contractValue.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import uk.co.pelmedor.crm.revenue.management.model.EstimatedContractValue;
import uk.co.pelmedor.crm.revenue.management.model.IntrospectionCheckResult;

public class EstimatedContractValueTestData {

    private static final double LARGE = 500000.5;
    private static final double MEDIUM = 10000.5;
    private static final double SMALL = 500.5;

    /**
     * Issue counts fed to the samples. Through EstimatedContractValueStatus.valueOf, 6 gives
     * BLOCKED, 3 gives ERROR, 2 gives IN_PROGRESS and 0 gives ON_TRACK.
     */
    private static final int RED = 6;
    private static final int ORANGE = 3;
    private static final int YELLOW = 2;
    private static final int GREEN = 0;

    /**
     * Twelve samples for each of the three amounts. LARGE has 4, 3, 1 and 4 of the four issue
     * counts in order, MEDIUM has 3 of each, and SMALL has 2, 3, 2 and 5. List.of makes the result
     * unmodifiable.
     */
    public static List<EstimatedContractValue> mockup() {
        return List.of(
                contractValue(LARGE, RED),
                contractValue(LARGE, RED),
                contractValue(LARGE, RED),
                contractValue(LARGE, RED),
                contractValue(LARGE, ORANGE),
                contractValue(LARGE, ORANGE),
                contractValue(LARGE, ORANGE),
                contractValue(LARGE, YELLOW),
                contractValue(LARGE, GREEN),
                contractValue(LARGE, GREEN),
                contractValue(LARGE, GREEN),
                contractValue(LARGE, GREEN),

                contractValue(MEDIUM, RED),
                contractValue(MEDIUM, RED),
                contractValue(MEDIUM, RED),
                contractValue(MEDIUM, ORANGE),
                contractValue(MEDIUM, ORANGE),
                contractValue(MEDIUM, ORANGE),
                contractValue(MEDIUM, YELLOW),
                contractValue(MEDIUM, YELLOW),
                contractValue(MEDIUM, YELLOW),
                contractValue(MEDIUM, GREEN),
                contractValue(MEDIUM, GREEN),
                contractValue(MEDIUM, GREEN),

                contractValue(SMALL, RED),
                contractValue(SMALL, RED),
                contractValue(SMALL, ORANGE),
                contractValue(SMALL, ORANGE),
                contractValue(SMALL, ORANGE),
                contractValue(SMALL, YELLOW),
                contractValue(SMALL, YELLOW),
                contractValue(SMALL, GREEN),
                contractValue(SMALL, GREEN),
                contractValue(SMALL, GREEN),
                contractValue(SMALL, GREEN),
                contractValue(SMALL, GREEN)
        );
    }

    /**
     * Unlike mockup, this returns a mutable list, with amounts anywhere from 0 up to just below
     * 1000000.5.
     */
    public static List<EstimatedContractValue> random() {
        List<EstimatedContractValue> values = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            values.add(contractValue());
        }
        return values;
    }

    /**
     * Caps amounts below 50000.5, with the same random issue counts.
     */
    public static List<EstimatedContractValue> randomNoLarge() {
        List<EstimatedContractValue> values = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            values.add(contractValueNoLarge());
        }
        return values;
    }

    /**
     * Caps amounts below MEDIUM.
     */
    public static List<EstimatedContractValue> randomSmall() {
        List<EstimatedContractValue> values = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            values.add(contractValueSmall());
        }
        return values;
    }

    /**
     * Uniform in [min, max), because Math.random is always below 1.
     */
    private static double getRandomNumber(double min, double max) {
        return ((Math.random() * (max - min)) + min);
    }

    private static EstimatedContractValue contractValue() {
        // The cast truncates, so the issue count is 0 to 5 and every status can occur. A count of
        // 5 gives BLOCKED.
        return contractValue(getRandomNumber(0, 1000000.5), (int) getRandomNumber(0, 6));
    }

    private static EstimatedContractValue contractValueNoLarge() {
        return contractValue(getRandomNumber(0, 50000.5), (int) getRandomNumber(0, 6));
    }

    private static EstimatedContractValue contractValueSmall() {
        return contractValue(getRandomNumber(0, MEDIUM), (int) getRandomNumber(0, 6));
    }

    private static EstimatedContractValue contractValue(double amount, int nIssues) {
        EstimatedContractValue value = new EstimatedContractValue();
        value.setAmount(amount);
        value.setBillabilityStatus(0.0);
        value.setServiceContractId("22203441");
        value.setContractName("My Contract");
        value.setCustomerName("Sample Customer");
        // Created 30 days before now. The modified date falls between 5 days before and 4 days
        // after now because the cast truncates toward zero, so it is always later than the created
        // date.
        value.setCreatedDate(ZonedDateTime.now().minusDays(30));
        value.setLastModifiedDate(ZonedDateTime.now().plusDays((int) getRandomNumber(-5, 5)));
        value.setProductTypeId("Lorem ipsum");

        // Adds one result per requested issue. Only mprn is set, since the status depends on the
        // count alone.
        List<IntrospectionCheckResult> issues = new ArrayList<>();
        while (nIssues-- > 0) {
            IntrospectionCheckResult issue = new IntrospectionCheckResult();
            issue.setMprn("Lorem ipsum dolor sit amet. Ut quia quasi id autem");
            issues.add(issue);
        }
        value.setIntrospectionCheckResults(issues);
        return value;
    }
}
