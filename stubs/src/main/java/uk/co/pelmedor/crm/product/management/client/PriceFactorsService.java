// Stand-in for the maker's product management client uk.co.pelmedor.crm.product.management.client.PriceFactorsService: price factors and price factor packs on rate plans, their regions and profile classes.
package uk.co.pelmedor.crm.product.management.client;

import java.util.List;
import retrofit2.Call;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorPack;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactor;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactorPack;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;

public interface PriceFactorsService {

    Call<List<ElectricityPriceFactorPack>> getAllElectricityPriceFactorPacks();

    Call<List<GasPriceFactorPack>> getAllGasPriceFactorPacks();

    Call<ElectricityRatePlan> addPriceFactorToElectricityRatePlan(ElectricityPriceFactor priceFactor, String ratePlanId);

    Call<ElectricityRatePlan> addPriceFactorPackToElectricityRatePlan(String packName, String ratePlanId);

    Call<ElectricityRatePlan> addPriceFactorToElectricityRatePlanProfileClass(ElectricityPriceFactor priceFactor, String ratePlanId, String profileClassId);

    Call<ElectricityRatePlan> addPriceFactorPackToElectricityRatePlanProfileClass(String ratePlanId, String profileClassId, String packName);

    Call<ElectricityRatePlan> removePriceFactorsFromElectricityRatePlan(String ratePlanId, List<String> priceFactorNames);

    Call<ElectricityRatePlan> removeAllPriceFactorsFromElectricityProfileClass(String ratePlanId, String profileClassId);

    Call<ElectricityRegionsRatePlans> addPriceFactorToElectricityRegionsRatePlan(ElectricityPriceFactor priceFactor, String ratePlanId);

    Call<ElectricityRegionsRatePlans> addPriceFactorPackToElectricityRegionsRatePlan(String packName, String ratePlanId);

    Call<ElectricityRegionsRatePlans> addPriceFactorToRegionInElectricityRegionsRatePlan(ElectricityPriceFactor priceFactor, String ratePlanId, String region);

    Call<ElectricityRegionsRatePlans> addPriceFactorPackToRegionInElectricityRegionsRatePlan(String ratePlanId, String region, String packName);

    Call<ElectricityRegionsRatePlans> addPriceFactorToElectricityRegionsRatePlanProfileClass(ElectricityPriceFactor priceFactor, String ratePlanId, String region, String profileClassId);

    Call<ElectricityRegionsRatePlans> addPriceFactorPackToElectricityRegionsRatePlanProfileClass(String ratePlanId, String region, String profileClassId, String packName);

    Call<ElectricityRegionsRatePlans> removePriceFactorsFromElectricityRegionsRatePlan(String ratePlanId, List<String> priceFactorNames);

    Call<ElectricityRegionsRatePlans> removeAllPriceFactorsFromElectricityRegion(String ratePlanId, String region);

    Call<ElectricityRegionsRatePlans> removeAllPriceFactorsFromElectricityRegionProfileClass(String ratePlanId, String region, String profileClassId);

    Call<GasRatePlan> addPriceFactorToGasRatePlan(GasPriceFactor priceFactor, String ratePlanId);

    Call<GasRatePlan> addPriceFactorPackToGasRatePlan(String ratePlanId, String packName);

    Call<GasRatePlan> removePriceFactorsFromGasRatePlan(String ratePlanId, List<String> priceFactorNames);

    Call<GasRegionsRatePlans> addPriceFactorToGasRegionsRatePlan(GasPriceFactor priceFactor, String ratePlanId);

    Call<GasRegionsRatePlans> addPriceFactorPackToGasRegionsRatePlan(String ratePlanId, String packName);

    Call<GasRegionsRatePlans> addPriceFactorToRegionInGasRegionsRatePlan(GasPriceFactor priceFactor, String ratePlanId, String region);

    Call<GasRegionsRatePlans> addPriceFactorPackToRegionInGasRegionsRatePlan(String ratePlanId, String region, String packName);

    Call<GasRegionsRatePlans> removePriceFactorsFromGasRegionsRatePlan(String ratePlanId, List<String> priceFactorNames);

    Call<GasRegionsRatePlans> removeAllPriceFactorsFromGasRegion(String ratePlanId, String region);
}
