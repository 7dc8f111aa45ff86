// Part of the stand-in back end: the in-memory PriceFactorsService. A price factor added where one of the same name already is replaces it; packs add each of their price factors.
package uk.co.pelmedor.crm.product.management.client;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorPack;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanDetails;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactor;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactorPack;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRatePlanDetails;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.crm.product.management.model.PriceFactorPack;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.Rate;

import static uk.co.pelmedor.crm.product.management.client.ProductStore.*;

public class InMemoryPriceFactorsService implements PriceFactorsService {

    @Override
    public Call<List<ElectricityPriceFactorPack>> getAllElectricityPriceFactorPacks() {
        return Answers.ok(copies(ELECTRICITY_PRICE_FACTOR_PACKS));
    }

    @Override
    public Call<List<GasPriceFactorPack>> getAllGasPriceFactorPacks() {
        return Answers.ok(copies(GAS_PRICE_FACTOR_PACKS));
    }

    @Override
    public Call<ElectricityRatePlan> addPriceFactorToElectricityRatePlan(ElectricityPriceFactor priceFactor, String ratePlanId) {
        return change(ELECTRICITY_RATE_PLANS, ratePlanId, p -> put(p.getPriceFactors(), List.of(priceFactor)));
    }

    @Override
    public Call<ElectricityRatePlan> addPriceFactorPackToElectricityRatePlan(String packName, String ratePlanId) {
        return withPack(ELECTRICITY_PRICE_FACTOR_PACKS, packName, pack -> change(ELECTRICITY_RATE_PLANS, ratePlanId, p -> put(p.getPriceFactors(), pack)));
    }

    @Override
    public Call<ElectricityRatePlan> addPriceFactorToElectricityRatePlanProfileClass(ElectricityPriceFactor priceFactor, String ratePlanId, String profileClassId) {
        return change(ELECTRICITY_RATE_PLANS, ratePlanId, p -> rates(p.getRates().get(ProfileClass.parse(profileClassId)), r -> put(r.getPriceFactors(), List.of(priceFactor))));
    }

    @Override
    public Call<ElectricityRatePlan> addPriceFactorPackToElectricityRatePlanProfileClass(String ratePlanId, String profileClassId, String packName) {
        return withPack(ELECTRICITY_PRICE_FACTOR_PACKS, packName, pack -> change(ELECTRICITY_RATE_PLANS, ratePlanId,
                p -> rates(p.getRates().get(ProfileClass.parse(profileClassId)), r -> put(r.getPriceFactors(), pack))));
    }

    @Override
    public Call<ElectricityRatePlan> removePriceFactorsFromElectricityRatePlan(String ratePlanId, List<String> priceFactorNames) {
        return change(ELECTRICITY_RATE_PLANS, ratePlanId, p -> p.getPriceFactors().removeIf(f -> priceFactorNames.contains(f.getName())));
    }

    @Override
    public Call<ElectricityRatePlan> removeAllPriceFactorsFromElectricityProfileClass(String ratePlanId, String profileClassId) {
        return change(ELECTRICITY_RATE_PLANS, ratePlanId, p -> rates(p.getRates().get(ProfileClass.parse(profileClassId)), r -> r.getPriceFactors().clear()));
    }

    @Override
    public Call<ElectricityRegionsRatePlans> addPriceFactorToElectricityRegionsRatePlan(ElectricityPriceFactor priceFactor, String ratePlanId) {
        return change(ELECTRICITY_REGIONS_RATE_PLANS, ratePlanId, p -> put(p.getPriceFactors(), List.of(priceFactor)));
    }

    @Override
    public Call<ElectricityRegionsRatePlans> addPriceFactorPackToElectricityRegionsRatePlan(String packName, String ratePlanId) {
        return withPack(ELECTRICITY_PRICE_FACTOR_PACKS, packName, pack -> change(ELECTRICITY_REGIONS_RATE_PLANS, ratePlanId, p -> put(p.getPriceFactors(), pack)));
    }

    @Override
    public Call<ElectricityRegionsRatePlans> addPriceFactorToRegionInElectricityRegionsRatePlan(ElectricityPriceFactor priceFactor, String ratePlanId, String region) {
        return change(ELECTRICITY_REGIONS_RATE_PLANS, ratePlanId, p -> region(p, region, d -> put(d.getRegionalPriceFactors(), List.of(priceFactor))));
    }

    @Override
    public Call<ElectricityRegionsRatePlans> addPriceFactorPackToRegionInElectricityRegionsRatePlan(String ratePlanId, String region, String packName) {
        return withPack(ELECTRICITY_PRICE_FACTOR_PACKS, packName, pack -> change(ELECTRICITY_REGIONS_RATE_PLANS, ratePlanId,
                p -> region(p, region, d -> put(d.getRegionalPriceFactors(), pack))));
    }

    @Override
    public Call<ElectricityRegionsRatePlans> addPriceFactorToElectricityRegionsRatePlanProfileClass(ElectricityPriceFactor priceFactor, String ratePlanId, String region, String profileClassId) {
        return change(ELECTRICITY_REGIONS_RATE_PLANS, ratePlanId, p -> region(p, region,
                d -> rates(d.getRates().get(ProfileClass.parse(profileClassId)), r -> put(r.getPriceFactors(), List.of(priceFactor)))));
    }

    @Override
    public Call<ElectricityRegionsRatePlans> addPriceFactorPackToElectricityRegionsRatePlanProfileClass(String ratePlanId, String region, String profileClassId, String packName) {
        return withPack(ELECTRICITY_PRICE_FACTOR_PACKS, packName, pack -> change(ELECTRICITY_REGIONS_RATE_PLANS, ratePlanId, p -> region(p, region,
                d -> rates(d.getRates().get(ProfileClass.parse(profileClassId)), r -> put(r.getPriceFactors(), pack)))));
    }

    @Override
    public Call<ElectricityRegionsRatePlans> removePriceFactorsFromElectricityRegionsRatePlan(String ratePlanId, List<String> priceFactorNames) {
        return change(ELECTRICITY_REGIONS_RATE_PLANS, ratePlanId, p -> p.getPriceFactors().removeIf(f -> priceFactorNames.contains(f.getName())));
    }

    @Override
    public Call<ElectricityRegionsRatePlans> removeAllPriceFactorsFromElectricityRegion(String ratePlanId, String region) {
        return change(ELECTRICITY_REGIONS_RATE_PLANS, ratePlanId, p -> region(p, region, d -> d.getRegionalPriceFactors().clear()));
    }

    @Override
    public Call<ElectricityRegionsRatePlans> removeAllPriceFactorsFromElectricityRegionProfileClass(String ratePlanId, String region, String profileClassId) {
        return change(ELECTRICITY_REGIONS_RATE_PLANS, ratePlanId, p -> region(p, region,
                d -> rates(d.getRates().get(ProfileClass.parse(profileClassId)), r -> r.getPriceFactors().clear())));
    }

    @Override
    public Call<GasRatePlan> addPriceFactorToGasRatePlan(GasPriceFactor priceFactor, String ratePlanId) {
        return change(GAS_RATE_PLANS, ratePlanId, p -> put(p.getPriceFactors(), List.of(priceFactor)));
    }

    @Override
    public Call<GasRatePlan> addPriceFactorPackToGasRatePlan(String ratePlanId, String packName) {
        return withPack(GAS_PRICE_FACTOR_PACKS, packName, pack -> change(GAS_RATE_PLANS, ratePlanId, p -> put(p.getPriceFactors(), pack)));
    }

    @Override
    public Call<GasRatePlan> removePriceFactorsFromGasRatePlan(String ratePlanId, List<String> priceFactorNames) {
        return change(GAS_RATE_PLANS, ratePlanId, p -> p.getPriceFactors().removeIf(f -> priceFactorNames.contains(f.getName())));
    }

    @Override
    public Call<GasRegionsRatePlans> addPriceFactorToGasRegionsRatePlan(GasPriceFactor priceFactor, String ratePlanId) {
        return change(GAS_REGIONS_RATE_PLANS, ratePlanId, p -> put(p.getPriceFactors(), List.of(priceFactor)));
    }

    @Override
    public Call<GasRegionsRatePlans> addPriceFactorPackToGasRegionsRatePlan(String ratePlanId, String packName) {
        return withPack(GAS_PRICE_FACTOR_PACKS, packName, pack -> change(GAS_REGIONS_RATE_PLANS, ratePlanId, p -> put(p.getPriceFactors(), pack)));
    }

    @Override
    public Call<GasRegionsRatePlans> addPriceFactorToRegionInGasRegionsRatePlan(GasPriceFactor priceFactor, String ratePlanId, String region) {
        return change(GAS_REGIONS_RATE_PLANS, ratePlanId, p -> gasRegion(p, region, d -> put(d.getRegionalPriceFactors(), List.of(priceFactor))));
    }

    @Override
    public Call<GasRegionsRatePlans> addPriceFactorPackToRegionInGasRegionsRatePlan(String ratePlanId, String region, String packName) {
        return withPack(GAS_PRICE_FACTOR_PACKS, packName, pack -> change(GAS_REGIONS_RATE_PLANS, ratePlanId,
                p -> gasRegion(p, region, d -> put(d.getRegionalPriceFactors(), pack))));
    }

    @Override
    public Call<GasRegionsRatePlans> removePriceFactorsFromGasRegionsRatePlan(String ratePlanId, List<String> priceFactorNames) {
        return change(GAS_REGIONS_RATE_PLANS, ratePlanId, p -> p.getPriceFactors().removeIf(f -> priceFactorNames.contains(f.getName())));
    }

    @Override
    public Call<GasRegionsRatePlans> removeAllPriceFactorsFromGasRegion(String ratePlanId, String region) {
        return change(GAS_REGIONS_RATE_PLANS, ratePlanId, p -> gasRegion(p, region, d -> d.getRegionalPriceFactors().clear()));
    }

    /** Changes the stored rate plan, works out its effective prices again and answers a copy of it; 404 when there is none with the id. */
    private static <T> Call<T> change(List<T> ratePlans, String id, Consumer<T> change) {
        Optional<T> ratePlan = find(ratePlans, id);
        ratePlan.ifPresent(change.andThen(EffectivePrices::fill));
        return ratePlan.map(p -> Answers.ok(copy(p))).orElseGet(Answers::notFound);
    }

    private static <F extends PriceFactor<?>, P extends PriceFactorPack<F>, T> Call<T> withPack(List<P> packs, String name, Function<List<F>, Call<T>> use) {
        return packs.stream().filter(p -> Objects.equals(name, p.getName())).findFirst()
                .map(p -> use.apply(p.getPriceFactors())).orElseGet(() -> Answers.error(404, "No price factor pack " + name));
    }

    private static <F extends PriceFactor<?>> void put(List<F> priceFactors, Collection<F> added) {
        for (F factor : added) {
            priceFactors.removeIf(f -> Objects.equals(f.getName(), factor.getName()));
            priceFactors.add(copy(factor));
        }
    }

    private static void rates(List<Rate> rates, Consumer<Rate> change) {
        if (rates != null) {
            rates.forEach(change);
        }
    }

    private static void region(ElectricityRegionsRatePlans ratePlans, String areaCode, Consumer<ElectricityRatePlanDetails> change) {
        ratePlans.getRegionPlans().forEach((region, details) -> {
            if (Objects.equals(areaCode, region.getAreaCode())) {
                change.accept(details);
            }
        });
    }

    private static void gasRegion(GasRegionsRatePlans ratePlans, String ldz, Consumer<GasRatePlanDetails> change) {
        ratePlans.getRegionPlans().forEach((region, details) -> {
            if (Objects.equals(ldz, region.getLdz())) {
                change.accept(details);
            }
        });
    }
}
