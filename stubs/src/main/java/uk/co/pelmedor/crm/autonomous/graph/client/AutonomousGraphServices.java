// Stand-in for the maker's AutonomousGraphServices client (uk.co.pelmedor.crm.autonomous.graph.client).
package uk.co.pelmedor.crm.autonomous.graph.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.autonomous.graph.model.GraphModel;

public interface AutonomousGraphServices {

    Call<GraphModel> getChangeOfSupplierGraphForElectricityMeter(String contractId);
}
