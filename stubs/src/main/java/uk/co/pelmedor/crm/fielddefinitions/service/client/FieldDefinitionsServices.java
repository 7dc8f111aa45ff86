// Stand-in for the maker's field definitions service client (uk.co.pelmedor.crm.fielddefinitions.service.client).
package uk.co.pelmedor.crm.fielddefinitions.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.DFlow;

import java.util.List;

public interface FieldDefinitionsServices {

    Call<List<DFlow>> getIndustryFlows();

    Call<DFlow> getIndustryFlow(Integer flowCounter);
}
