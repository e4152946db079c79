package com.calvetro.netools;

/**
 * Views that can persist the network they show implement this contract.
 */
public interface INetworkView {

	public void saveNetwork();
}
