/*
 * Callback with separate methods for node and edge selection changes, each receiving an event.
 */
package com.calvetro.netools;

public interface ISelectionListener {

	public void nodesSelectionChanged(ISelectionEvent event);
	public void edgesSelectionChanged(ISelectionEvent event);
	
}
