// Stand-in for the maker's NodeModel model (uk.co.pelmedor.crm.autonomous.graph.model).
package uk.co.pelmedor.crm.autonomous.graph.model;

import java.util.ArrayList;
import java.util.List;

public class NodeModel {
    private Integer id;
    private NodeType nodeType;
    private NodeStatus nodeStatus;
    private List<Integer> adjacentNodeModelIds = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public NodeStatus getNodeStatus() {
        return nodeStatus;
    }

    public List<Integer> getAdjacentNodeModelIds() {
        return adjacentNodeModelIds;
    }
}
