// Stand-in for the maker's BrokerAgentService client (uk.co.pelmedor.crm.sales.management.client).
package uk.co.pelmedor.crm.sales.management.client;

import java.util.List;

import retrofit2.Call;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentCompany;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentContractInfo;

public interface BrokerAgentService {

    Call<List<BrokerAgent>> searchAgent(String text);

    Call<List<BrokerAgentCompany>> searchAgentCompanies(String text);

    Call<List<RatePlanLite>> searchRatePlan(String text);

    Call<BrokerAgent> getAgent(String id);

    Call<BrokerAgent> createAgent(BrokerAgent agent);

    Call<BrokerAgentCompany> createAgentCompany(BrokerAgentCompany company);

    Call<BrokerAgentContractInfo> getContractBrokerInfo(String serviceContractId);

    Call<BrokerAgentContractInfo> updateContractBrokerInfo(String serviceContractId, BrokerAgentContractInfo info);

    Call<Void> deleteContractBrokerInfo(String serviceContractId);
}
