// Part of the stand-in back end: what the in-memory ElectricityProductsService and GasProductsService share: the tariffs of one fuel, its regions rate plans, and the assignment of rate plans to a tariff by region and payment method; a regions rate plan is assigned as a stored rate plan of each of its regions.
package uk.co.pelmedor.crm.product.management.client;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.product.management.model.PaymentMethod;
import uk.co.pelmedor.crm.product.management.model.RatePlanAssignment;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.Tariff;

import static uk.co.pelmedor.crm.product.management.client.ProductStore.*;

/**
 * T is the fuel's tariff, K the key (region and payment method) of its rate plan assignments, R
 * its regions rate plans and D the prices of one region in them; regionPlan stores the rate plan of
 * one region of a regions rate plan.
 */
abstract class InMemoryFuelProductsService<T extends Tariff, K, R extends RatePlanLite, D> {

    private final List<T> tariffs;
    private final List<R> regionsRatePlans;
    private final Function<T, Map<K, RatePlanAssignment>> assignments;
    private final Function<R, Map<?, D>> regionPlans;
    private final Function<D, List<PaymentMethod>> paymentMethods;
    private final BiFunction<R, D, RatePlanLite> regionPlan;
    private final Class<K> keyType;

    InMemoryFuelProductsService(List<T> tariffs, List<R> regionsRatePlans, Function<T, Map<K, RatePlanAssignment>> assignments,
                                Function<R, Map<?, D>> regionPlans, Function<D, List<PaymentMethod>> paymentMethods,
                                BiFunction<R, D, RatePlanLite> regionPlan, Class<K> keyType) {
        this.tariffs = tariffs;
        this.regionsRatePlans = regionsRatePlans;
        this.assignments = assignments;
        this.regionPlans = regionPlans;
        this.paymentMethods = paymentMethods;
        this.regionPlan = regionPlan;
        this.keyType = keyType;
    }

    Call<T> createTariff(T tariff) {
        return create(tariffs, InMemoryProductsService.withProductId(tariff));
    }

    Call<T> getTariff(String id) {
        return get(tariffs, id);
    }

    Call<T> updateTariff(T tariff) {
        return update(tariffs, tariff);
    }

    Call<Void> deleteTariff(String id) {
        return delete(tariffs, id);
    }

    Call<T> assignRatePlans(Map<K, RatePlanAssignment> added, String tariffId) {
        return find(tariffs, tariffId).map(tariff -> {
            assignments.apply(tariff).putAll(added);
            return Answers.ok(copy(tariff));
        }).orElseGet(Answers::notFound);
    }

    /**
     * Assigns to every region that the regions rate plan has prices for a stored rate plan of its
     * own with those prices, for each of the region's payment methods; the lists leave it out.
     */
    Call<T> assignRegionsRatePlans(String tariffId, String regionsRatePlansId) {
        var tariff = find(tariffs, tariffId);
        var ratePlans = find(regionsRatePlans, regionsRatePlansId);
        if (tariff.isEmpty() || ratePlans.isEmpty()) {
            return Answers.notFound();
        }
        regionPlans.apply(ratePlans.get()).forEach((region, details) -> {
            RatePlanLite ratePlan = regionPlan.apply(ratePlans.get(), details);
            REGION_RATE_PLAN_IDS.add(ratePlan.getId());
            paymentMethods.apply(details).forEach(method -> {
                K key = record(keyType, Map.of("distributionRegion", region, "paymentMethod", method));
                RatePlanAssignment assignment = new RatePlanAssignment();
                assignment.setAssignmentDate(ZonedDateTime.now());
                assignment.setRatePlan(copy(ratePlan));
                assignments.apply(tariff.get()).put(key, assignment);
            });
        });
        return Answers.ok(copy(tariff.get()));
    }

    Call<R> createRegionsRatePlans(R ratePlans) {
        return create(regionsRatePlans, ratePlans);
    }

    Call<R> getRegionsRatePlans(String id) {
        return get(regionsRatePlans, id);
    }

    Call<List<R>> getAllRegionsRatePlans() {
        return Answers.ok(copies(regionsRatePlans));
    }

    Call<R> updateRegionsRatePlans(R ratePlans) {
        return update(regionsRatePlans, ratePlans);
    }
}
