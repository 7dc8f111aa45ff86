// Part of the stand-in back end: the effective prices that the product management server works out when it stores an electricity rate plan or regions rate plan. Each rate's base rate, standing charge and time-of-use block rates get the price factors of the plan, of the region and of the rate itself that apply to them (their domain, or BOTH): amounts per kWh (unit rates) and per day (standing charges) are added, then percentages applied. Network charges, yearly charges and curves are left out.
package uk.co.pelmedor.crm.product.management.client;

import java.util.ArrayList;
import java.util.List;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.FactorValueType;
import uk.co.pelmedor.crm.product.management.model.PriceFactorDomain;
import uk.co.pelmedor.crm.product.management.model.Rate;

final class EffectivePrices {

    private EffectivePrices() {
    }

    /** Fills the effective prices of an electricity rate plan or regions rate plan; other records stay as they are. */
    static void fill(Object record) {
        if (record instanceof ElectricityRatePlan plan) {
            plan.getRates().values().forEach(rates -> rates.forEach(rate -> fill(rate, plan.getPriceFactors())));
        } else if (record instanceof ElectricityRegionsRatePlans plans) {
            plans.getRegionPlans().values().forEach(details -> details.getRates().values().forEach(rates -> rates.forEach(
                    rate -> fill(rate, join(plans.getPriceFactors(), details.getRegionalPriceFactors())))));
        }
    }

    private static void fill(Rate rate, List<ElectricityPriceFactor> planFactors) {
        List<ElectricityPriceFactor> factors = join(planFactors, rate.getPriceFactors());
        rate.setEffectiveBaseRate(apply(rate.getBaseRate(), factors, PriceFactorDomain.UNIT_RATE, FactorValueType.AMOUNT_PER_KWH));
        rate.setEffectiveStandingCharge(apply(rate.getStandingCharge(), factors, PriceFactorDomain.STANDING_CHARGE, FactorValueType.AMOUNT_PER_DAY));
        rate.getRateBlocks().forEach(block -> {
            block.getEffectiveRates().clear();
            block.getRates().forEach(r -> block.getEffectiveRates().add(apply(r, factors, PriceFactorDomain.UNIT_RATE, FactorValueType.AMOUNT_PER_KWH)));
        });
    }

    /** The price with the amounts of the given type added and then the percentages applied, of the factors of the domain. */
    private static Double apply(Double price, List<ElectricityPriceFactor> factors, PriceFactorDomain domain, FactorValueType amountType) {
        if (price == null) {
            return null;
        }
        double effective = price;
        for (ElectricityPriceFactor factor : factors) {
            if (applies(factor, domain, amountType)) {
                effective += ((Number) factor.getFactorValue()).doubleValue();
            }
        }
        for (ElectricityPriceFactor factor : factors) {
            if (applies(factor, domain, FactorValueType.PERCENTAGE)) {
                effective *= 1 + ((Number) factor.getFactorValue()).doubleValue() / 100;
            }
        }
        return Math.round(effective * 10000) / 10000.0;
    }

    private static boolean applies(ElectricityPriceFactor factor, PriceFactorDomain domain, FactorValueType type) {
        return factor.getFactorValueType() == type && factor.getFactorValue() instanceof Number
                && (factor.getPriceFactorDomain() == domain || factor.getPriceFactorDomain() == PriceFactorDomain.BOTH);
    }

    /** The factors of both lists; a list the caller left null holds none. */
    private static List<ElectricityPriceFactor> join(List<ElectricityPriceFactor> first, List<ElectricityPriceFactor> second) {
        List<ElectricityPriceFactor> all = new ArrayList<>();
        if (first != null) {
            all.addAll(first);
        }
        if (second != null) {
            all.addAll(second);
        }
        return all;
    }
}
