/*
 * Stand-in for the SFTP storage server: Apache SSHD serving this machine's file system on
 * 127.0.0.1 with password login. It also runs the commands a client sends (commons-vfs2 asks
 * for `id -u` and `id -G`).
 */
package com.calvetro.stubs.sftp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.file.nativefs.NativeFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Usage: SftpStorageServer PORT USER PASSWORD HOME. HOME, the user's home path that the login
 * names, is created when missing; the host key is kept beside it.
 */
public final class SftpStorageServer {

	private SftpStorageServer() {
	}

	/** Starts a server; port 0 takes a free port ({@code getPort()} tells which). */
	public static SshServer start(int port, String user, String password, Path home) throws IOException {
		Files.createDirectories(home);
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(port);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(
				home.toAbsolutePath().resolveSibling(home.getFileName() + ".hostkey")));
		sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		sshd.setFileSystemFactory(new NativeFileSystemFactory());
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		sshd.start();
		return sshd;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("Usage: SftpStorageServer PORT USER PASSWORD HOME");
			System.exit(1);
		}
		SshServer sshd = start(Integer.parseInt(args[0]), args[1], args[2], Path.of(args[3]));
		System.out.println("SFTP storage ready on 127.0.0.1:" + sshd.getPort() + ", home " + args[3]);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				sshd.stop(true);
			} catch (IOException e) {
				// stopping anyway
			}
		}));
		Thread.currentThread().join();
	}
}
