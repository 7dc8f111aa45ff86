// Stand-in for the maker's GraphModel model (uk.co.pelmedor.crm.autonomous.graph.model).
package uk.co.pelmedor.crm.autonomous.graph.model;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public class GraphModel {
    private String mpan;
    private ZonedDateTime createdOn;
    private ZonedDateTime lastModified;
    private boolean unavailable;
    private List<NodeModel> nodeModels = new ArrayList<>();

    public String getMpan() {
        return mpan;
    }

    public ZonedDateTime getCreatedOn() {
        return createdOn;
    }

    public ZonedDateTime getLastModified() {
        return lastModified;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public List<NodeModel> getNodeModels() {
        return nodeModels;
    }
}
