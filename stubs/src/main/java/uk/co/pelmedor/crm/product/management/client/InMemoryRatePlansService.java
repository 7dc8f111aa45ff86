// Part of the stand-in back end: the in-memory RatePlansService (electricity and gas rate plans, network charges); the lists of
// rate plans leave out the quotations' and the regions' own rate plans, which are got and updated by id.
package uk.co.pelmedor.crm.product.management.client;

import java.util.List;
import java.util.Objects;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.product.management.model.DistributionChargeStatus;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.NetworkChargeStatus;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;

import static uk.co.pelmedor.crm.product.management.client.ProductStore.*;

public class InMemoryRatePlansService implements RatePlansService {

    @Override
    public Call<ElectricityRatePlan> createElectricityRatePlan(ElectricityRatePlan ratePlan) {
        return create(ELECTRICITY_RATE_PLANS, ratePlan);
    }

    @Override
    public Call<ElectricityRatePlan> getElectricityRatePlanById(String id) {
        return get(ELECTRICITY_RATE_PLANS, id);
    }

    @Override
    public Call<List<ElectricityRatePlan>> getAllElectricityRatePlans() {
        return Answers.ok(copies(listed(ELECTRICITY_RATE_PLANS)));
    }

    @Override
    public Call<ElectricityRatePlan> updateElectricityRatePlan(ElectricityRatePlan ratePlan) {
        return update(ELECTRICITY_RATE_PLANS, ratePlan);
    }

    @Override
    public Call<GasRatePlan> createGasRatePlan(GasRatePlan ratePlan) {
        return create(GAS_RATE_PLANS, ratePlan);
    }

    @Override
    public Call<GasRatePlan> getGasRatePlanById(String id) {
        return get(GAS_RATE_PLANS, id);
    }

    @Override
    public Call<List<GasRatePlan>> getAllGasRatePlans() {
        return Answers.ok(copies(listed(GAS_RATE_PLANS)));
    }

    @Override
    public Call<GasRatePlan> updateGasRatePlan(GasRatePlan ratePlan) {
        return update(GAS_RATE_PLANS, ratePlan);
    }

    /** Deletes an electricity or gas rate plan. */
    @Override
    public Call<Void> deleteRatePlan(String id) {
        return find(ELECTRICITY_RATE_PLANS, id).isPresent() ? delete(ELECTRICITY_RATE_PLANS, id) : delete(GAS_RATE_PLANS, id);
    }

    @Override
    public Call<List<DistributionNetworkCharge>> getAllDistributionNetworkCharges() {
        return Answers.ok(copies(DISTRIBUTION_NETWORK_CHARGES));
    }

    /** The distribution charge in use in the region with the given area code. */
    @Override
    public Call<DistributionNetworkCharge> getDistributionNetworkChargeInUseInRegion(String region) {
        return DISTRIBUTION_NETWORK_CHARGES.stream()
                .filter(c -> c.getDistributionChargeStatus() == DistributionChargeStatus.IN_USE
                        && c.getRegion() != null && Objects.equals(region, c.getRegion().getAreaCode()))
                .findFirst().map(c -> Answers.ok(copy(c))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<List<TransmissionNetworkCharge>> getAllTransmissionNetworkCharges() {
        return Answers.ok(copies(TRANSMISSION_NETWORK_CHARGES));
    }

    /** The transmission charge in use in the region with the given area code. */
    @Override
    public Call<TransmissionNetworkCharge> getTransmissionNetworkChargeInUseInRegion(String region) {
        return TRANSMISSION_NETWORK_CHARGES.stream()
                .filter(c -> c.getNetworkChargeStatus() == NetworkChargeStatus.IN_USE
                        && c.getRegion() != null && Objects.equals(region, c.getRegion().getAreaCode()))
                .findFirst().map(c -> Answers.ok(copy(c))).orElseGet(Answers::notFound);
    }
}
