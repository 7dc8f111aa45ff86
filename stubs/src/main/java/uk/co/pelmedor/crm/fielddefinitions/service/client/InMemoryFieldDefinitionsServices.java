// Stand-in field definitions service: the industry data flows are the "industryFlows" of the seed file.
package uk.co.pelmedor.crm.fielddefinitions.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.DFlow;

import java.util.List;

public class InMemoryFieldDefinitionsServices implements FieldDefinitionsServices {

    private final List<DFlow> flows = SeedData.list("industryFlows", DFlow.class);

    @Override
    public Call<List<DFlow>> getIndustryFlows() {
        return Answers.ok(SeedData.copies(flows));
    }

    @Override
    public Call<DFlow> getIndustryFlow(Integer flowCounter) {
        return flows.stream().filter(f -> f.getFlowCounter().equals(flowCounter)).findFirst()
                .map(f -> Answers.ok(SeedData.copy(f))).orElseGet(Answers::notFound);
    }
}
