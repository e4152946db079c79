/*
 * Declares a selection registry for graph nodes and edges that also registers and removes
 * listeners. Nodes and edges each have two methods that take a set, one that takes a single
 * element, and a clear method, so the two selections are managed separately.
 */
package com.calvetro.netools;

import com.calvetro.netools.models.Edge;
import com.calvetro.netools.models.Node;

import java.util.Set;

public interface ISelectionManager {
	
	
	public void addSelectionListener(ISelectionListener listener);

	public void removeSelectionListener(ISelectionListener listener);

	public void addSelectionNodes(Set<Node> selectedNodes);
	
	public void setSelectedNodes(Set<Node> selectedNodes);

	public void addSelectionNodes(Node selectedNode);

	
	public void addSelectionEdges(Set<Edge> selectedEdges);

	public void setSelectedEdges(Set<Edge> selectedEdges);

	public void addSelectionEdges(Edge selectedEdge);

	
	public void clearSelectionNodes();

	public void clearSelectionEdges();

}
