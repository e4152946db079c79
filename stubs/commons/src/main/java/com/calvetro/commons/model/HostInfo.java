/*
 * Stand-in for the maker's commons library (com.calvetro.commons), which can't be had.
 */
package com.calvetro.commons.model;

/**
 * The storage host of a login: server, scheme (sftp, ftp or ftps), ports and the user's home path.
 */
public class HostInfo {

	private final String serverURL;
	private final String scheme;
	private final int sshPort;
	private final int ftpPort;
	private final String userHomePath;

	public HostInfo(String serverURL, String scheme, int sshPort, int ftpPort, String userHomePath) {
		this.serverURL = serverURL;
		this.scheme = scheme;
		this.sshPort = sshPort;
		this.ftpPort = ftpPort;
		this.userHomePath = userHomePath;
	}

	public String getServerURL() {
		return serverURL;
	}

	public String getScheme() {
		return scheme;
	}

	public int getSshPort() {
		return sshPort;
	}

	public int getFtpPort() {
		return ftpPort;
	}

	public String getUserHomePath() {
		return userHomePath;
	}
}
