/*
 * Runs one SFTP server per test class and builds projects managers that sign in to it.
 * startStorage starts the server on a free port, with its home folder inside the class's temporary
 * directory, and stores the one login that every manager uses. newManager builds the Eclipse
 * context that ProjectsManagerImpl is injected from: the login under ACTIVE_LOGIN, the given
 * workflow manager, the history when one is given, and event, progress and UI services that run
 * any work at once on the calling thread. Subclasses fill manager, project and dataset.
 */
package com.calvetro.netools.projects;


import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.apache.sshd.server.SshServer;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationFactoryImpl;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.commons.model.HostInfo;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.stubs.sftp.SftpStorageServer;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.manager.IWorkflowManager;

/**
 * The SFTP storage stand-in, and projects managers joined to it as the program joins them, with a
 * given workflow manager and submission history.
 */
abstract class StorageFixture {

	@TempDir
	static Path dir;
	static SshServer server;
	static UserLoginInfo login;
	static Path home;

	ProjectsManagerImpl manager;
	Project project;
	Dataset dataset;

	@BeforeAll
	static void startStorage() throws Exception {
		home = dir.resolve("home");
		server = SftpStorageServer.start(0, "tester", "secret", home);
		// Port 0 lets the server pick a free port, so the real one is read back from the server;
		// 21 fills HostInfo's FTP port, and the home path is the local folder being served.
		login = new UserLoginInfo("tester", "secret", new HostInfo("127.0.0.1", "sftp", server.getPort(), 21, home.toString()));
	}

	@AfterAll
	static void stopStorage() throws Exception {
		server.stop(true);
	}

	ProjectsManagerImpl newManager(IWorkflowManager workflowManager, SubmissionHistoryManager history) {
		IEclipseContext context = EclipseContextFactory.create();
		MApplication app = ApplicationFactoryImpl.eINSTANCE.createApplication();
		app.setContext(context);
		context.set(MApplication.class, app);
		context.set("ACTIVE_LOGIN", login);
		context.set(IWorkflowManager.class, workflowManager);
		// With a null history nothing is put in the context under SubmissionHistoryManager.
		if (history != null) {
			context.set(SubmissionHistoryManager.class, history);
		}
		context.set(IEventBroker.class, proxy(IEventBroker.class));
		context.set(IProgressService.class, proxy(IProgressService.class));
		// Every call runs the runnable immediately on the caller's thread and reports being on the
		// UI thread, so manager work finishes before the test's next line.
		context.set(UISynchronize.class, new UISynchronize() {
			@Override
			public void syncExec(Runnable runnable) {
				runnable.run();
			}

			@Override
			public void asyncExec(Runnable runnable) {
				runnable.run();
			}

			@Override
			public boolean isUIThread(Thread thread) {
				return true;
			}

			@Override
			protected void showBusyWhile(Runnable runnable) {
				runnable.run();
			}

			@Override
			protected boolean dispatchEvents() {
				return false;
			}
		});
		// The context supplies everything the manager's injection asks for from the values set
		// above.
		return ContextInjectionFactory.make(ProjectsManagerImpl.class, context);
	}

	/** Answers true to everything, and runs what the progress service is asked to run. */
	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			// args is null for methods without parameters, hence the check; only the last argument
			// is examined for a runnable.
			if (args != null && args[args.length - 1] instanceof IRunnableWithProgress runnable) {
				runnable.run(new NullProgressMonitor());
			}
			// Methods returning anything other than a primitive boolean get null.
			return method.getReturnType() == boolean.class ? true : null;
		});
	}

}
