// Stand-in for the maker's product management client uk.co.pelmedor.crm.product.management.client.RatePlansService: electricity and gas rate plans and the network charges.
package uk.co.pelmedor.crm.product.management.client;

import java.util.List;
import retrofit2.Call;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;

public interface RatePlansService {

    Call<ElectricityRatePlan> createElectricityRatePlan(ElectricityRatePlan ratePlan);

    Call<ElectricityRatePlan> getElectricityRatePlanById(String id);

    Call<List<ElectricityRatePlan>> getAllElectricityRatePlans();

    Call<ElectricityRatePlan> updateElectricityRatePlan(ElectricityRatePlan ratePlan);

    Call<GasRatePlan> createGasRatePlan(GasRatePlan ratePlan);

    Call<GasRatePlan> getGasRatePlanById(String id);

    Call<List<GasRatePlan>> getAllGasRatePlans();

    Call<GasRatePlan> updateGasRatePlan(GasRatePlan ratePlan);

    Call<Void> deleteRatePlan(String id);

    Call<List<DistributionNetworkCharge>> getAllDistributionNetworkCharges();

    Call<DistributionNetworkCharge> getDistributionNetworkChargeInUseInRegion(String region);

    Call<List<TransmissionNetworkCharge>> getAllTransmissionNetworkCharges();

    Call<TransmissionNetworkCharge> getTransmissionNetworkChargeInUseInRegion(String region);
}
