// Part of the stand-in back end: the in-memory ElectricityProductsService (electricity tariffs and regions rate plans).
package uk.co.pelmedor.crm.product.management.client;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanAssignmentKey;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanDetails;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.crm.product.management.model.RatePlanAssignment;
import uk.co.pelmedor.crm.product.management.model.RegionsRatePlanDuplicationRequest;
import uk.co.pelmedor.crm.product.management.model.requests.UpliftRatePlanRequest;

import static uk.co.pelmedor.crm.product.management.client.ProductStore.*;

public class InMemoryElectricityProductsService
        extends InMemoryFuelProductsService<ElectricityTariff, ElectricityRatePlanAssignmentKey, ElectricityRegionsRatePlans, ElectricityRatePlanDetails>
        implements ElectricityProductsService {

    public InMemoryElectricityProductsService() {
        super(ELECTRICITY_TARIFFS, ELECTRICITY_REGIONS_RATE_PLANS, ElectricityTariff::getRatePlanAssignments,
                ElectricityRegionsRatePlans::getRegionPlans, ElectricityRatePlanDetails::getPaymentMethods,
                InMemoryElectricityProductsService::regionPlan, ElectricityRatePlanAssignmentKey.class);
    }

    @Override
    public Call<ElectricityTariff> createElectricityTariff(ElectricityTariff tariff) {
        return createTariff(tariff);
    }

    @Override
    public Call<ElectricityTariff> getElectricityProductById(String id) {
        return getTariff(id);
    }

    @Override
    public Call<ElectricityTariff> getElectricityProductByProductId(String productId) {
        return ELECTRICITY_TARIFFS.stream().filter(t -> Objects.equals(productId, t.getProductId())).findFirst()
                .map(t -> Answers.ok(copy(t))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ElectricityTariff> updateElectricityTariff(ElectricityTariff tariff) {
        return updateTariff(tariff);
    }

    @Override
    public Call<Void> deleteElectricityTariff(String id) {
        return deleteTariff(id);
    }

    @Override
    public Call<ElectricityTariff> assignElectricityRatePlans(Map<ElectricityRatePlanAssignmentKey, RatePlanAssignment> assignments, String tariffId) {
        return assignRatePlans(assignments, tariffId);
    }

    @Override
    public Call<ElectricityTariff> assignElectricityRegionsRatePlansToTariff(String tariffId, String regionsRatePlansId) {
        return assignRegionsRatePlans(tariffId, regionsRatePlansId);
    }

    @Override
    public Call<ElectricityRegionsRatePlans> createElectricityRegionsRatePlans(ElectricityRegionsRatePlans ratePlans) {
        return createRegionsRatePlans(ratePlans);
    }

    @Override
    public Call<ElectricityRegionsRatePlans> getElectricityRegionsRatePlans(String id) {
        return getRegionsRatePlans(id);
    }

    @Override
    public Call<List<ElectricityRegionsRatePlans>> getAllElectricityRegionsRatePlans() {
        return getAllRegionsRatePlans();
    }

    @Override
    public Call<ElectricityRegionsRatePlans> updateElectricityRegionsRatePlans(ElectricityRegionsRatePlans ratePlans) {
        return updateRegionsRatePlans(ratePlans);
    }

    /** Deletes an electricity or gas regions rate plan. */
    @Override
    public Call<Void> deleteRegionsRatePlan(String id) {
        return find(ELECTRICITY_REGIONS_RATE_PLANS, id).isPresent()
                ? delete(ELECTRICITY_REGIONS_RATE_PLANS, id) : delete(GAS_REGIONS_RATE_PLANS, id);
    }

    /** A new regions rate plan with every base rate and standing charge reduced by the given fractions. */
    @Override
    public Call<ElectricityRegionsRatePlans> duplicateElectricityRegionRatePlans(RegionsRatePlanDuplicationRequest request) {
        return find(ELECTRICITY_REGIONS_RATE_PLANS, request.getRatePlanId()).map(original -> {
            ElectricityRegionsRatePlans duplicate = copy(original);
            duplicate.setName(request.getName());
            duplicate.setStatus(ProductStatus.NEW);
            duplicate.setTemplate(false);
            for (ElectricityRatePlanDetails details : duplicate.getRegionPlans().values()) {
                details.getRates().values().forEach(rates -> rates.forEach(rate ->
                        scale(rate, 1 - request.getDiscountedRateFactor(), 1 - request.getDiscountedStandingCharge())));
            }
            return create(ELECTRICITY_REGIONS_RATE_PLANS, duplicate);
        }).orElseGet(Answers::notFound);
    }

    /**
     * A new rate plan from a template regions rate plan: the prices of the meter's region (the
     * distributor id that starts the MPAN core), each unit rate raised by the uplift in pence per kWh.
     */
    @Override
    public Call<ElectricityRatePlan> upliftElectricityRatePlan(UpliftRatePlanRequest request) {
        var template = find(ELECTRICITY_REGIONS_RATE_PLANS, request.getRatePlanId());
        String mpan = request.getMpan() == null ? "" : request.getMpan().trim();
        if (template.isEmpty()) {
            return Answers.notFound();
        }
        var details = template.get().getRegionPlans().entrySet().stream()
                .filter(e -> mpan.length() >= 2 && mpan.startsWith(e.getKey().getAreaCode()))
                .map(Map.Entry::getValue).findFirst();
        if (details.isEmpty()) {
            return Answers.error(400, "No prices for the region of MPAN " + mpan);
        }
        ElectricityRatePlan ratePlan = ratePlan(template.get(), details.get());
        ratePlan.setName(request.getName());
        ratePlan.setStatus(ProductStatus.NEW);
        ratePlan.getRates().values().forEach(rates -> rates.forEach(rate -> uplift(rate, request.getUplift())));
        return create(ELECTRICITY_RATE_PLANS, ratePlan);
    }

    /**
     * The stored rate plan of one region of a regions rate plan: its name and status, the region's
     * rates, and the price factors of the plan and of the region, so its prices are the region's.
     */
    private static ElectricityRatePlan regionPlan(ElectricityRegionsRatePlans ratePlans, ElectricityRatePlanDetails details) {
        ElectricityRatePlan ratePlan = ratePlan(ratePlans, details);
        ratePlan.setName(ratePlans.getName());
        ratePlan.setStatus(ratePlans.getStatus());
        ratePlan.getPriceFactors().addAll(0, ratePlans.getPriceFactors());
        return store(ELECTRICITY_RATE_PLANS, ratePlan);
    }

    /** A rate plan with the description and property type of the regions rate plan, and the rates and regional price factors of one of its regions. */
    private static ElectricityRatePlan ratePlan(ElectricityRegionsRatePlans ratePlans, ElectricityRatePlanDetails details) {
        ElectricityRatePlan ratePlan = new ElectricityRatePlan();
        ratePlan.setDescription(ratePlans.getDescription());
        ratePlan.setPropertyType(ratePlans.getPropertyType());
        ElectricityRatePlanDetails region = copy(details);
        ratePlan.getPriceFactors().addAll(region.getRegionalPriceFactors());
        ratePlan.getRates().putAll(region.getRates());
        return ratePlan;
    }

    private static void uplift(Rate rate, double pencePerKwh) {
        if (rate.getBaseRate() != null) {
            rate.setBaseRate(rate.getBaseRate() + pencePerKwh);
        }
        rate.getRateBlocks().forEach(block -> block.getRates().replaceAll(r -> r + pencePerKwh));
    }

    private static void scale(Rate rate, double rateFactor, double standingChargeFactor) {
        if (rate.getBaseRate() != null) {
            rate.setBaseRate(rate.getBaseRate() * rateFactor);
        }
        if (rate.getStandingCharge() != null) {
            rate.setStandingCharge(rate.getStandingCharge() * standingChargeFactor);
        }
        rate.getRateBlocks().forEach(block -> block.getRates().replaceAll(r -> r * rateFactor));
    }
}
