// Stand-in for the maker's quick search hit (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import java.util.Map;

public class BasicQuerySearchResults {

    private final String id;
    private final QueryResultsObjectType queryResultsObjectType;
    private final Map<String, Object> resultsParameters;

    public BasicQuerySearchResults(String id, QueryResultsObjectType queryResultsObjectType, Map<String, Object> resultsParameters) {
        this.id = id;
        this.queryResultsObjectType = queryResultsObjectType;
        this.resultsParameters = resultsParameters;
    }

    public String getId() {
        return id;
    }

    public QueryResultsObjectType getQueryResultsObjectType() {
        return queryResultsObjectType;
    }

    public Map<String, Object> getResultsParameters() {
        return resultsParameters;
    }
}
