/*
 * Lets other code select edges in a view's table by edge id strings.
 */
package com.calvetro.netools;

import java.util.Set;

public interface IEdgesView {
	
	void selectEdgesInTable(Set<String> edgesIds);

}
