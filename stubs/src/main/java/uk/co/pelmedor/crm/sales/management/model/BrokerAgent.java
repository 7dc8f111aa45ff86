// Stand-in for the maker's BrokerAgent model (uk.co.pelmedor.crm.sales.management.model).
package uk.co.pelmedor.crm.sales.management.model;

public class BrokerAgent {
    private String id;
    private String name;
    private String email;
    private BrokerAgentCompany company;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public BrokerAgentCompany getCompany() {
        return company;
    }

    public void setCompany(BrokerAgentCompany company) {
        this.company = company;
    }
}
