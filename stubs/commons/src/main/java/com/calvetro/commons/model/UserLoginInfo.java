/*
 * Stand-in for the maker's commons library (com.calvetro.commons), which can't be had.
 */
package com.calvetro.commons.model;

/**
 * A signed-in user: name, password and storage host.
 */
public class UserLoginInfo {

	private final String userName;
	private final String password;
	private final HostInfo hostInfo;

	public UserLoginInfo(String userName, String password, HostInfo hostInfo) {
		this.userName = userName;
		this.password = password;
		this.hostInfo = hostInfo;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public HostInfo getHostInfo() {
		return hostInfo;
	}
}
