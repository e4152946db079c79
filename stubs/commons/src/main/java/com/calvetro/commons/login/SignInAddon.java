/*
 * Stand-in for the maker's sign-in service, which can't be had: it signs in the user that the
 * settings name, with no dialog and no check.
 */
package com.calvetro.commons.login;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.IEclipseContext;

import com.calvetro.commons.model.HostInfo;
import com.calvetro.commons.model.UserLoginInfo;

/**
 * Application addon: puts ACTIVE_LOGIN, the login to the storage stand-in, in the application
 * context at start. Settings (system properties): netools.storage.host (127.0.0.1),
 * netools.storage.scheme (sftp), netools.storage.port (2222), netools.storage.user,
 * netools.storage.password and netools.storage.home (the user's home path on the storage).
 */
public class SignInAddon {

	@PostConstruct
	public void signIn(IEclipseContext context) {
		HostInfo host = new HostInfo(System.getProperty("netools.storage.host", "127.0.0.1"),
				System.getProperty("netools.storage.scheme", "sftp"),
				Integer.getInteger("netools.storage.port", 2222), Integer.getInteger("netools.storage.ftpport", 21),
				System.getProperty("netools.storage.home", ""));
		context.set("ACTIVE_LOGIN", new UserLoginInfo(System.getProperty("netools.storage.user", ""),
				System.getProperty("netools.storage.password", ""), host));
	}
}
