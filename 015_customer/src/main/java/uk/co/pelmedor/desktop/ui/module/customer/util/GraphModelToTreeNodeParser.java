/*
 * Turns a flat graph of node models, linked by adjacency ids, into a TreeNode tree of BusinessFlow
 * values and returns its root. A first pass creates and maps every tree node, so a second pass can
 * wire children by id whatever order the nodes come in. The agent-consensus node is kept out of
 * the normal wiring and attached once at the end.
 */
package uk.co.pelmedor.desktop.ui.module.customer.util;

import com.dlsc.gemsfx.treeview.TreeNode;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.pelmedor.crm.autonomous.graph.model.GraphModel;
import uk.co.pelmedor.crm.autonomous.graph.model.NodeModel;
import uk.co.pelmedor.crm.autonomous.graph.model.NodeType;
import uk.co.pelmedor.desktop.ui.module.customer.view.treeview.BusinessFlow;

@Singleton
public class GraphModelToTreeNodeParser {

	public TreeNode<BusinessFlow> parse(GraphModel model) {
		Map<Integer, TreeNode<BusinessFlow>> treeNodeMap = new HashMap<>();
		TreeNode<BusinessFlow> agentConsensusNode = null;
		List<TreeNode<BusinessFlow>> linkedToAgentConsensus = new ArrayList<>();
		
		// Create a TreeNode holding a BusinessFlow for every node model, mapped by node id
		for (NodeModel nodeModel : model.getNodeModels()) {
			TreeNode<BusinessFlow> treeNode = new TreeNode<>();
			BusinessFlow businessFlow = createBusinessFlow(model, nodeModel);
			treeNode.setValue(businessFlow);
			treeNodeMap.put(nodeModel.getId(), treeNode);
			// If several nodes have this type, the last one seen wins.
			if(nodeModel.getNodeType() == NodeType.AGENT_CONSENSUS) {
				agentConsensusNode = treeNode;
			}
		}
		
		// Stays null, so null is returned, when no node is ROOT; with several ROOT nodes, the last
		// one wins.
		TreeNode<BusinessFlow> rootNode = null;
		for (NodeModel nodeModel : model.getNodeModels()) {
			TreeNode<BusinessFlow> treeNode = treeNodeMap.get(nodeModel.getId());
			if(nodeModel.getNodeType() == NodeType.ROOT) {
				rootNode = treeNode;
			}
			for (Integer childId : nodeModel.getAdjacentNodeModelIds()) {
				TreeNode<BusinessFlow> childNode = treeNodeMap.get(childId);
				// Edges into the consensus node are held back so that it gets a single tree parent
				// rather than one copy per parent.
				if(childNode == agentConsensusNode) {
					linkedToAgentConsensus.add(treeNode);
				} else {
					treeNode.getChildren().add(childNode);
				}
			}
		}
		
		// The middle parent gets the consensus node as a child, all others only link to it
		if(agentConsensusNode != null) {
			// Integer division picks the middle parent: four parents give index 2, three give
			// index 1, and one gives index 0.
			int middleIndex = linkedToAgentConsensus.size() / 2;
			
			for (int i = 0; i < linkedToAgentConsensus.size(); i++) {
				TreeNode<BusinessFlow> node = linkedToAgentConsensus.get(i);
				if(i == middleIndex) {
					node.getChildren().add(agentConsensusNode);
				} else {
					node.getLinkedNodes().add(agentConsensusNode);
				}
			}
		}
		
		return rootNode;
	}

	/**
	 * Only the ROOT node carries the graph-level fields; every other node gets just its id, type
	 * and status.
	 */
	private BusinessFlow createBusinessFlow(GraphModel model, NodeModel nodeModel) {
		BusinessFlow businessFlow = new BusinessFlow();
		businessFlow.setId(nodeModel.getId());
		NodeType nodeType = nodeModel.getNodeType();
		businessFlow.setNodeType(nodeType);
		businessFlow.setNodeStatus(nodeModel.getNodeStatus());
		if (nodeType == NodeType.ROOT) {
			businessFlow.setMpan(model.getMpan());
			businessFlow.setCreatedOn(model.getCreatedOn());
			businessFlow.setLastModified(model.getLastModified());
			businessFlow.setUnavailable(model.isUnavailable());
		}
		return businessFlow;
	}
}
