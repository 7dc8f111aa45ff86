package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import uk.co.pelmedor.crm.revenue.management.model.query.ContractValueQuery;

/**
 * A simple named query
 */
public class SavedContractValueQuery {

    /**
     * Name of query
     */
    private String name;

    /**
     * Query associated with name
     */
    private ContractValueQuery query;

    /**
     * Get name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Set name
     *
     * @param name name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get query
     *
     * @return query
     */
    public ContractValueQuery getQuery() {
        return query;
    }

    /**
     * Set query
     *
     * @param query query to set
     */
    public void setQuery(ContractValueQuery query) {
        this.query = query;
    }
}
