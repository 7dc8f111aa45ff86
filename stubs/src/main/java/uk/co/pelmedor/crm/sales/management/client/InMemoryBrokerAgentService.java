// Part of the stand-in back end: BrokerAgentService on broker agents, their companies and the broker
// information of supply contracts, kept in memory and seeded from "brokerAgents" and "brokerAgentCompanies".
package uk.co.pelmedor.crm.sales.management.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentCompany;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentContractInfo;

public class InMemoryBrokerAgentService implements BrokerAgentService {

    private final List<BrokerAgent> agents = SeedData.list("brokerAgents", BrokerAgent.class);
    private final List<BrokerAgentCompany> companies = SeedData.list("brokerAgentCompanies", BrokerAgentCompany.class);
    private final Map<String, BrokerAgentContractInfo> contractInfos = new ConcurrentHashMap<>();

    @Override
    public Call<List<BrokerAgent>> searchAgent(String text) {
        return Answers.ok(SeedData.copies(agents.stream()
                .filter(a -> StringUtils.containsIgnoreCase(a.getName(), text) || StringUtils.containsIgnoreCase(a.getEmail(), text))
                .toList()));
    }

    @Override
    public Call<List<BrokerAgentCompany>> searchAgentCompanies(String text) {
        return Answers.ok(SeedData.copies(companies.stream().filter(c -> StringUtils.containsIgnoreCase(c.getName(), text)).toList()));
    }

    /** The electricity rate plans of the in-memory product services whose name contains the text. */
    @Override
    public Call<List<RatePlanLite>> searchRatePlan(String text) {
        RatePlansService ratePlans = PelmedorManagementService.inMemory(RatePlansService.class);
        try {
            List<RatePlanLite> found = new ArrayList<>();
            found.addAll(ratePlans.getAllElectricityRatePlans().execute().body());
            found.removeIf(plan -> !StringUtils.containsIgnoreCase(plan.getName(), text));
            return Answers.ok(found);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Call<BrokerAgent> getAgent(String id) {
        return agents.stream().filter(a -> a.getId().equals(id)).findFirst()
                .map(a -> Answers.ok(SeedData.copy(a))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<BrokerAgent> createAgent(BrokerAgent agent) {
        if (agents.stream().anyMatch(a -> StringUtils.equalsIgnoreCase(a.getEmail(), agent.getEmail()))) {
            return Answers.error(409, "Found Agent(s) with similar email");
        }
        BrokerAgent stored = SeedData.copy(agent);
        stored.setId(UUID.randomUUID().toString());
        agents.add(stored);
        return Answers.ok(SeedData.copy(stored));
    }

    @Override
    public Call<BrokerAgentCompany> createAgentCompany(BrokerAgentCompany company) {
        if (companies.stream().anyMatch(c -> StringUtils.equalsIgnoreCase(c.getName(), company.getName()))) {
            return Answers.error(409, "Found Company(s) with similar name");
        }
        BrokerAgentCompany stored = SeedData.copy(company);
        stored.setId(UUID.randomUUID().toString());
        companies.add(stored);
        return Answers.ok(SeedData.copy(stored));
    }

    @Override
    public Call<BrokerAgentContractInfo> getContractBrokerInfo(String serviceContractId) {
        return Answers.ok(SeedData.copy(contractInfos.get(serviceContractId)));
    }

    @Override
    public Call<BrokerAgentContractInfo> updateContractBrokerInfo(String serviceContractId, BrokerAgentContractInfo info) {
        BrokerAgentContractInfo stored = SeedData.copy(info);
        stored.setId(serviceContractId);
        contractInfos.put(serviceContractId, stored);
        return Answers.ok(SeedData.copy(stored));
    }

    @Override
    public Call<Void> deleteContractBrokerInfo(String serviceContractId) {
        return contractInfos.remove(serviceContractId) == null ? Answers.notFound() : Answers.ok(null);
    }
}
