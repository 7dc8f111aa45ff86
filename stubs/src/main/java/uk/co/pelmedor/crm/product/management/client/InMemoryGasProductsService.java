// Part of the stand-in back end: the in-memory GasProductsService (gas tariffs and regions rate plans).
package uk.co.pelmedor.crm.product.management.client;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.product.management.model.GasRatePlanAssignmentKey;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.crm.product.management.model.RatePlanAssignment;

import static uk.co.pelmedor.crm.product.management.client.ProductStore.*;

public class InMemoryGasProductsService implements GasProductsService {

    @Override
    public Call<GasTariff> createGasTariff(GasTariff tariff) {
        return create(GAS_TARIFFS, InMemoryProductsService.withProductId(tariff));
    }

    @Override
    public Call<GasTariff> getGasProductById(String id) {
        return get(GAS_TARIFFS, id);
    }

    @Override
    public Call<GasTariff> updateGasTariff(GasTariff tariff) {
        return update(GAS_TARIFFS, tariff);
    }

    @Override
    public Call<Void> deleteGasTariff(String id) {
        return delete(GAS_TARIFFS, id);
    }

    @Override
    public Call<GasTariff> assignGasRatePlans(Map<GasRatePlanAssignmentKey, RatePlanAssignment> assignments, String tariffId) {
        return find(GAS_TARIFFS, tariffId).map(tariff -> {
            tariff.getRatePlanAssignments().putAll(assignments);
            return Answers.ok(copy(tariff));
        }).orElseGet(Answers::notFound);
    }

    /** Assigns the regions rate plan for every region and payment method it has prices for. */
    @Override
    public Call<GasTariff> assignGasRegionsRatePlansToTariff(String tariffId, String regionsRatePlansId) {
        var tariff = find(GAS_TARIFFS, tariffId);
        var ratePlans = find(GAS_REGIONS_RATE_PLANS, regionsRatePlansId);
        if (tariff.isEmpty() || ratePlans.isEmpty()) {
            return Answers.notFound();
        }
        ratePlans.get().getRegionPlans().forEach((region, details) -> details.getPaymentMethods().forEach(method -> {
            GasRatePlanAssignmentKey key = new GasRatePlanAssignmentKey();
            key.setDistributionRegion(region);
            key.setPaymentMethod(method);
            RatePlanAssignment assignment = new RatePlanAssignment();
            assignment.setAssignmentDate(ZonedDateTime.now());
            assignment.setRatePlan(copy(ratePlans.get()));
            tariff.get().getRatePlanAssignments().put(key, assignment);
        }));
        return Answers.ok(copy(tariff.get()));
    }

    @Override
    public Call<GasRegionsRatePlans> createGasRegionsRatePlans(GasRegionsRatePlans ratePlans) {
        return create(GAS_REGIONS_RATE_PLANS, ratePlans);
    }

    @Override
    public Call<GasRegionsRatePlans> getGasRegionsRatePlans(String id) {
        return get(GAS_REGIONS_RATE_PLANS, id);
    }

    @Override
    public Call<List<GasRegionsRatePlans>> getAllGasRegionsRatePlans() {
        return Answers.ok(copies(GAS_REGIONS_RATE_PLANS));
    }

    @Override
    public Call<GasRegionsRatePlans> updateGasRegionsRatePlans(GasRegionsRatePlans ratePlans) {
        return update(GAS_REGIONS_RATE_PLANS, ratePlans);
    }
}
