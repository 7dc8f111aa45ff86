// Part of the stand-in back end: AutonomousGraphServices on the change of supplier graphs seeded under
// "changeOfSupplierGraphs" by supply contract id; a stored electricity contract without one has its
// MPAN's graph marked unavailable.
package uk.co.pelmedor.crm.autonomous.graph.client;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import retrofit2.Call;
import uk.co.pelmedor.crm.autonomous.graph.model.GraphModel;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.user.management.service.client.InMemoryUserServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;

public class InMemoryAutonomousGraphServices implements AutonomousGraphServices {

    private static class Graphs extends HashMap<String, GraphModel> {
    }

    private final Map<String, GraphModel> graphs = Optional.ofNullable(SeedData.object("changeOfSupplierGraphs", Graphs.class)).orElseGet(Graphs::new);

    @Override
    public Call<GraphModel> getChangeOfSupplierGraphForElectricityMeter(String contractId) {
        GraphModel graph = graphs.get(contractId);
        if (graph != null) {
            return Answers.ok(SeedData.copy(graph));
        }
        InMemoryUserServices users = (InMemoryUserServices) PelmedorManagementService.inMemory(UserServices.class);
        return users.allContractCopies().stream().filter(c -> c instanceof ElectricitySupplyContract && Objects.equals(c.getId(), contractId))
                .findFirst().map(c -> Answers.ok(unavailable(((ElectricitySupplyContract) c).getMeasuringPoint())))
                .orElseGet(Answers::notFound);
    }

    private static GraphModel unavailable(ElectricityMeter meter) {
        JsonObject graph = new JsonObject();
        graph.addProperty("mpan", meter == null ? null : meter.getMprn());
        graph.addProperty("unavailable", true);
        return SeedData.GSON.fromJson(graph, GraphModel.class);
    }
}
