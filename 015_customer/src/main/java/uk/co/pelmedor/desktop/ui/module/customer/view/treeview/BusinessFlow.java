package uk.co.pelmedor.desktop.ui.module.customer.view.treeview;

import java.time.ZonedDateTime;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.autonomous.graph.model.NodeStatus;
import uk.co.pelmedor.crm.autonomous.graph.model.NodeType;

/**
 * One node of an autonomous graph as shown in the tree view. Only the root carries the MPAN, the
 * dates and the unavailable flag of the graph.
 */
public class BusinessFlow {

    private Integer id;
    private NodeType nodeType;
    private NodeStatus nodeStatus;
    private String mpan;
    private ZonedDateTime createdOn;
    private ZonedDateTime lastModified;
    private boolean unavailable;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public NodeStatus getNodeStatus() {
        return nodeStatus;
    }

    public void setNodeStatus(NodeStatus nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    public void setMpan(String mpan) {
        this.mpan = mpan;
    }

    public ZonedDateTime getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(ZonedDateTime createdOn) {
        this.createdOn = createdOn;
    }

    public ZonedDateTime getLastModified() {
        return lastModified;
    }

    public void setLastModified(ZonedDateTime lastModified) {
        this.lastModified = lastModified;
    }

    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    /**
     * The cell's title: the MPAN for the root, otherwise the node type (or the id if it has none).
     */
    @Override
    public String toString() {
        // Any node with an MPAN gets it as its title. Other nodes go through EnumUtil, with "Node
        // " plus the id as fallback.
        String name = mpan != null ? mpan : EnumUtil.formatEnumNameAsTitleCase(nodeType, "Node " + id);
        // The suffix follows the flag on any node, not only the root.
        return unavailable ? name + " (unavailable)" : name;
    }
}
