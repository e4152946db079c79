package com.calvetro.netools.ui;

import com.calvetro.commons.IGproApp;

import org.eclipse.e4.core.di.InjectorFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator class for the application UI. This class is instantiated by the
 * OSGi framework (when the bundle's start level is reached), and is called when
 * the bundle is started and stopped.
 *
 * 
 *
 */
public class Activator implements BundleActivator {

	/** The bundle context. */
	private static BundleContext context;

	/** Name of the Bundle */
	private static String bundleName;

	/**
	 * Gets the context.
	 *
	 * @return the context
	 */
	static BundleContext getContext() {
		return context;
	}

	/**
	 * Returns the Symbolic Name of the Bundle
	 * 
	 * @return the symbolic name of the bundle
	 */
	static String getSymbolicName() {
		return bundleName;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		// Kept statically so NEToolsApp.getVersion can reach the bundle; it is null before start
		// and again after stop.
		context = bundleContext;
		bundleName = bundleContext.getBundle().getSymbolicName();
		Logger logger = LoggerFactory.getLogger(Activator.class);
		logger.info("Netools Application stared");
		logger.debug("Debugging Netools Application");
		// Handlers that take an IGproApp, such as AboutHandler, receive NEToolsApp through this
		// binding in the default injector.
		InjectorFactory.getDefault().addBinding(IGproApp.class).implementedBy(NEToolsApp.class);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.
	 * BundleContext )
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Only the context is cleared; the symbolic name stays set after stop.
		Activator.context = null;
	}
}
