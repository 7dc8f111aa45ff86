// Stand-in for the maker's product management client uk.co.pelmedor.crm.product.management.client.ElectricityProductsService: electricity tariffs and regions rate plans.
package uk.co.pelmedor.crm.product.management.client;

import java.util.List;
import java.util.Map;
import retrofit2.Call;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanAssignmentKey;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.RatePlanAssignment;
import uk.co.pelmedor.crm.product.management.model.RegionsRatePlanDuplicationRequest;
import uk.co.pelmedor.crm.product.management.model.requests.UpliftRatePlanRequest;

public interface ElectricityProductsService {

    Call<ElectricityTariff> createElectricityTariff(ElectricityTariff tariff);

    Call<ElectricityTariff> getElectricityProductById(String id);

    Call<ElectricityTariff> getElectricityProductByProductId(String productId);

    Call<ElectricityTariff> updateElectricityTariff(ElectricityTariff tariff);

    Call<Void> deleteElectricityTariff(String id);

    Call<ElectricityTariff> assignElectricityRatePlans(Map<ElectricityRatePlanAssignmentKey, RatePlanAssignment> assignments, String tariffId);

    Call<ElectricityTariff> assignElectricityRegionsRatePlansToTariff(String tariffId, String regionsRatePlansId);

    Call<ElectricityRegionsRatePlans> createElectricityRegionsRatePlans(ElectricityRegionsRatePlans ratePlans);

    Call<ElectricityRegionsRatePlans> getElectricityRegionsRatePlans(String id);

    Call<List<ElectricityRegionsRatePlans>> getAllElectricityRegionsRatePlans();

    Call<ElectricityRegionsRatePlans> updateElectricityRegionsRatePlans(ElectricityRegionsRatePlans ratePlans);

    Call<Void> deleteRegionsRatePlan(String id);

    Call<ElectricityRegionsRatePlans> duplicateElectricityRegionRatePlans(RegionsRatePlanDuplicationRequest request);

    Call<ElectricityRatePlan> upliftElectricityRatePlan(UpliftRatePlanRequest request);
}
