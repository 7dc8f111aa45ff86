// Stand-in for the maker's NodeType enum (uk.co.pelmedor.crm.autonomous.graph.model).
package uk.co.pelmedor.crm.autonomous.graph.model;

public enum NodeType {
    ROOT, AGENT_CONSENSUS
}
