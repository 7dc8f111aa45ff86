// Part of the stand-in back end: AutonomousGraphServices on the change of supplier graphs seeded under
// "changeOfSupplierGraphs" by supply contract id.
package uk.co.pelmedor.crm.autonomous.graph.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import retrofit2.Call;
import uk.co.pelmedor.crm.autonomous.graph.model.GraphModel;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;

public class InMemoryAutonomousGraphServices implements AutonomousGraphServices {

    private static class Graphs extends HashMap<String, GraphModel> {
    }

    private final Map<String, GraphModel> graphs = Optional.ofNullable(SeedData.object("changeOfSupplierGraphs", Graphs.class)).orElseGet(Graphs::new);

    @Override
    public Call<GraphModel> getChangeOfSupplierGraphForElectricityMeter(String contractId) {
        GraphModel graph = graphs.get(contractId);
        return graph == null ? Answers.notFound() : Answers.ok(SeedData.copy(graph));
    }
}
