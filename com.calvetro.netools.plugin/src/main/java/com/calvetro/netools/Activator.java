/*
 * Bundle activator with empty start and stop hooks; its one static helper gives any class in the
 * plugin the running application's Eclipse context.
 */
package com.calvetro.netools;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class Activator implements BundleActivator {

	public static String BUNDLE_ID = "com.calvetro.netools.plugin";
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
	}

	public void stop(BundleContext context) throws Exception {
	}

	public static IEclipseContext getEclipseContext() {
		// Goes from this bundle's service context to the registered IWorkbench and then its
		// application context; nothing is null-checked, so a missing workbench throws.
		IEclipseContext serviceContext = EclipseContextFactory.getServiceContext(FrameworkUtil
				.getBundle(Activator.class).getBundleContext());
		return serviceContext.get(IWorkbench.class).getApplication().getContext();
	}

}
