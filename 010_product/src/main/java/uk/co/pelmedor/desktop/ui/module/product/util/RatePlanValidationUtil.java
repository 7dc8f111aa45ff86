/*
 * Checks an electricity rate plan and returns a ValidationResult that is either ok or carries the
 * first error found, with the profile class it concerns. The checks nest from plan to profile
 * class to rate to rate block. validate(ElectricityRatePlan) picks the profile classes from the
 * plan's property type, and each class's rate list is checked rate by rate. Each rate is then
 * checked for its prices, its required blocks, overlapping bands and per-type block rules. Every
 * level stops at the first failure, so a caller sees one message at a time.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import jakarta.inject.Singleton;

import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import uk.co.pelmedor.crm.market.model.SettlementPeriodTimeBlocks;
import uk.co.pelmedor.crm.market.model.TimeBlock;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.crm.product.management.model.RateBlock;
import uk.co.pelmedor.crm.product.management.model.RatePlanType;

@Singleton
public class RatePlanValidationUtil {

    /**
     * Only DOMESTIC, COMMERCIAL and ANY select profile classes, and a property type matching none
     * of them passes with no checks. For example, a DOMESTIC plan whose map has PC_01 rates but no
     * PC_02 entry returns "No rates present." tagged with PC_02.
     */
    public ValidationResult validate(ElectricityRatePlan ratePlan) {
        Map<ProfileClass, List<Rate>> rates = ratePlan.getRates();
        // A null map is rejected before any profile class is looked up, and this error has no
        // profile class attached.
        if (rates == null) {
            return ValidationResult.error("No rates found");
        }

        ValidationResult result;
        switch (ratePlan.getPropertyType()) {
            case DOMESTIC:
                result = validate(ratePlan, ProfileClass.PC_01, ProfileClass.PC_02);
                if (!result.isValid()) {
                    return result;
                }
                break;
            case COMMERCIAL:
                result = validate(ratePlan, ProfileClass.PC_03, ProfileClass.PC_04, ProfileClass.PC_05, ProfileClass.PC_06, ProfileClass.PC_08);
                if (!result.isValid()) {
                    return result;
                }
                break;
            case ANY:
                result = validate(ratePlan, ProfileClass.PC_01, ProfileClass.PC_02, ProfileClass.PC_03, ProfileClass.PC_04, ProfileClass.PC_05, ProfileClass.PC_06, ProfileClass.PC_08);
                if (!result.isValid()) {
                    return result;
                }
        }

        return ValidationResult.ok();
    }

    /**
     * Checks the classes in the order given and returns the first failing result, so earlier
     * classes decide the reported message; an empty argument list is ok.
     */
    public ValidationResult validate(ElectricityRatePlan ratePlan, ProfileClass ... profileClasses) {
        for (ProfileClass pc : profileClasses) {
            ValidationResult result = validate(ratePlan, pc);
            if (!result.isValid()) {
                return result;
            }
        }

        return ValidationResult.ok();
    }

    /**
     * Relies on getRates() being non-null, which validate(ElectricityRatePlan) checks first. A
     * class with no key in the map counts as missing, but an empty list passes because the loop
     * has nothing to check.
     */
    public ValidationResult validate(ElectricityRatePlan ratePlan, ProfileClass profileClass) {
        Map<ProfileClass, List<Rate>> profileClassRates = ratePlan.getRates();

        List<Rate> rates = profileClassRates.get(profileClass);
        if (rates == null) {
            return ValidationResult.error("No rates present.", profileClass);
        }

        for (Rate rate : rates) {
            ValidationResult result = validate(rate, profileClass);
            if (!result.isValid()) {
                return result;
            }
        }

        return ValidationResult.ok();
    }

    /**
     * Validate a list of rates.
     */
    public ValidationResult validate(List<Rate> rates, ProfileClass profileClass) {
        // Applies the same per-rate checks as the map-based overload, stopping at the first
        // failing rate; an empty list is ok.
        for (Rate rate : rates) {
            ValidationResult validate = validate(rate, profileClass);
            if (!validate.isValid()) {
                return validate;
            }
        }

        return ValidationResult.ok();
    }

    /**
     * Validate a rate.
     */
    public ValidationResult validate(Rate rate, ProfileClass profileClass) {
        // Economy ten rates are exempt from the base-rate checks, and every other type needs a
        // base rate of zero or more. The standing charge checks below apply to every type.
        if (!rate.getRatePlanType().equals(RatePlanType.ECONOMY_TEN)) {
            if (rate.getBaseRate() == null) {
                return ValidationResult.error("Missing base rate.", profileClass);
            }
            if (rate.getBaseRate() < 0) {
                return ValidationResult.error("Base rate can not be negative.", profileClass);
            }
        }

        if (rate.getStandingCharge() == null) {
            return ValidationResult.error("Missing standing charge.", profileClass);
        }
        if (rate.getStandingCharge() < 0) {
            return ValidationResult.error("Standing charge can not be negative.", profileClass);
        }

        // Other rate types may leave this null or empty: the required-blocks switch below skips
        // them, and validateOverlap accepts null.
        List<RateBlock> rateBlocks = rate.getRateBlocks();

        // enforce explicit rate blocks when required
        switch (rate.getRatePlanType()) {
            case ECONOMY_SEVEN:
            case ECONOMY_TEN:
            case TIME_OF_USE:
                if (rateBlocks == null || rateBlocks.isEmpty()) {
                    return ValidationResult.error("No rate block(s) defined.", profileClass);
                }
                break;
        }

        // Overlap is checked before the per-type block rules, for any rate type that has blocks,
        // and its error carries no profile class.
        ValidationResult overlapResult = validateOverlap(rateBlocks);
        if (!overlapResult.isValid()) {
            return overlapResult;
        }

        ValidationResult result;
        switch (rate.getRatePlanType()) {
            case ECONOMY_SEVEN:
                result = validateEconomySevenBlocks(rateBlocks, profileClass);
                if (!result.isValid()) {
                    return result;
                }
                break;

            case ECONOMY_TEN:
                result = validateEconomyTenBlocks(rateBlocks, profileClass);
                if (!result.isValid()) {
                    return result;
                }
                break;

            case TIME_OF_USE:
                result = validateTimeOfUseBlocks(rateBlocks, profileClass);
                if (!result.isValid()) {
                    return result;
                }
                break;
        }

        return ValidationResult.ok();
    }

    /**
     * Compares every ordered pair of bands, so each pair is tested twice and band B's block set is
     * rebuilt on every pass, making the cost grow with the square of the band count. Each band
     * becomes a TimeBlock that SettlementPeriodTimeBlocks expands into the set of blocks it
     * covers. Any element shared by two sets is reported as an overlap. A single band or an empty
     * list passes.
     */
    private ValidationResult validateOverlap(List<RateBlock> rateBlocks) {
        /*
         * Overlapping blocks are not allowed
         */
        if (rateBlocks == null) {
            return ValidationResult.ok();
        }
        int s = rateBlocks.size();
        for (int i = 0; i < s; i++) {
            RateBlock rateBlockA = rateBlocks.get(i);
            TimeBlock blockA = new TimeBlock(rateBlockA.getStartTime(), rateBlockA.getEndTime());
            SortedSet<TimeBlock> blocksInBlockA = SettlementPeriodTimeBlocks.getBlocksInBlock(blockA, true, true);
            for (int j = 0; j < s; j++) {
                // Skipping i == j keeps a band from being compared with itself.
                if (i != j) {
                    RateBlock rateBlockB = rateBlocks.get(j);
                    TimeBlock blockB = new TimeBlock(rateBlockB.getStartTime(), rateBlockB.getEndTime());
                    SortedSet<TimeBlock> blocksInBlockB = SettlementPeriodTimeBlocks.getBlocksInBlock(blockB, true, true);
                    SortedSet<TimeBlock> intersect = SettlementPeriodTimeBlocks.intersect(blocksInBlockA, blocksInBlockB);
                    if (!intersect.isEmpty()) {
                        return ValidationResult.error("Overlapping time bands");
                    }
                }
            }
        }

        return ValidationResult.ok();
    }

    /**
     * Every time-of-use block goes through validateRateBlock, and the first failing one is
     * returned.
     */
    private ValidationResult validateTimeOfUseBlocks(List<RateBlock> rateBlocks, ProfileClass profileClass) {
        for (RateBlock block : rateBlocks) {
            ValidationResult result = validateRateBlock(block, profileClass);
            if (!result.isValid()) {
                return result;
            }
        }

        return ValidationResult.ok();
    }

    /**
     * Needs at least three blocks and validates only the first three. Any further block is still
     * covered by the overlap check but not by validateRateBlock. For example, two blocks give
     * "Insufficient number of rate blocks."
     */
    private ValidationResult validateEconomyTenBlocks(List<RateBlock> rateBlocks, ProfileClass profileClass) {
        if (rateBlocks.size() < 3) {
            return ValidationResult.error("Insufficient number of rate blocks.", profileClass);
        }

        ValidationResult result = validateRateBlock(rateBlocks.getFirst(), profileClass);
        if (!result.isValid()) {
            return result;
        }
        result = validateRateBlock(rateBlocks.get(1), profileClass);
        if (!result.isValid()) {
            return result;
        }
        result = validateRateBlock(rateBlocks.get(2), profileClass);
        if (!result.isValid()) {
            return result;
        }

        return ValidationResult.ok();
    }

    /**
     * getFirst cannot meet an empty list here, because validate(Rate, ...) already rejected a null
     * or empty list for this type. Only that first block goes through validateRateBlock.
     */
    private ValidationResult validateEconomySevenBlocks(List<RateBlock> rateBlocks, ProfileClass profileClass) {
        ValidationResult result = validateRateBlock(rateBlocks.getFirst(), profileClass);
        if (!result.isValid()) {
            return result;
        }

        return ValidationResult.ok();
    }

    /**
     * Checks run in a fixed order, so a block missing both its rate and its times reports only the
     * missing rate. Only the first entry of the rate list is tested for a negative value. A band
     * whose start equals its end, such as 00:00 to 00:00, is rejected.
     */
    private ValidationResult validateRateBlock(RateBlock rateBlock, ProfileClass profileClass) {
        List<Double> rates = rateBlock.getRates();
        if (rates == null || rates.isEmpty()) {
            return ValidationResult.error("Missing block rate.", profileClass);
        }
        Double rate = rates.getFirst();
        if (rate < 0) {
            return ValidationResult.error("Block rate is negative.", profileClass);
        }
        LocalTime startTime = rateBlock.getStartTime();
        if (startTime == null) {
            return ValidationResult.error("Missing block start time.", profileClass);
        }
        LocalTime endTime = rateBlock.getEndTime();
        if (endTime == null) {
            return ValidationResult.error("Missing block end time.", profileClass);
        }
        if (startTime.equals(endTime)) {
            return ValidationResult.error("Block start and end time are identical.", profileClass);
        }
        return ValidationResult.ok();
    }

    /**
     * Immutable outcome. ok() has valid true, an empty message and no profile class, while error
     * results carry a message and, optionally, the class they relate to. With no class attached,
     * toString gives for example "validation: error -> Overlapping time bands".
     */
    public static class ValidationResult {
        private final boolean valid;
        private final String message;
        private final ProfileClass profileClass;

        private ValidationResult(boolean valid, String message, ProfileClass profileClass) {
            this.valid = valid;
            this.message = message;
            this.profileClass = profileClass;
        }

        public static ValidationResult error(String message, ProfileClass profileClass) {
            return new ValidationResult(false, message, profileClass);
        }

        public static ValidationResult error(String message) {
            return error(message, null);
        }

        public static ValidationResult ok() {
            return new ValidationResult(true, "", null);
        }

        public boolean isValid() {
            return valid;
        }

        public String getMessage() {
            return message;
        }

        public ProfileClass getProfileClass() {
            return profileClass;
        }

        @Override
        public String toString() {
            if (profileClass != null) {
                return "validation: profile class " + profileClass.getId() + " " + (isValid() ? "ok" : "error -> " + getMessage());
            } else {
                return "validation: " + (isValid() ? "ok" : "error -> " + getMessage());
            }
        }
    }
}
