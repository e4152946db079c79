/*
 * Carries the selected nodes, the selected edges and the object that raised the selection change.
 */
package com.calvetro.netools;

import com.calvetro.netools.models.Edge;
import com.calvetro.netools.models.Node;

import java.util.Set;

public interface ISelectionEvent {
	
	public Set<Node> getSelectedNodes();
	
	public Set<Edge> getSelectedEdges();

	public Object getSource();

}
