/*
 * Lets other code select nodes in a view's table by node id strings.
 */
package com.calvetro.netools;

import java.util.Set;

public interface INodesView {
	
	void selectNodesInTable(Set<String> nodesIds);

}
