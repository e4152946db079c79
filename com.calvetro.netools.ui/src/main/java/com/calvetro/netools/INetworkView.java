package com.calvetro.netools;

/**
 * Views that can persist and export the network they show implement this contract.
 */
public interface INetworkView {

	public void saveNetwork();

	/**
	 * Writes the shown network, with the vis-network script and the current node positions, as a
	 * standalone HTML file the user picks.
	 */
	public void exportHTML();

	/**
	 * Saves the image of the shown network as a PNG file the user picks.
	 */
	public void exportPNG();
}
