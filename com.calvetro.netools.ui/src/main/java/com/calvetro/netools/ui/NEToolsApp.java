/*
 * Supplies the application name and a major.minor.micro version built from the bundle version;
 * @Creatable and @Singleton let the injector create one shared instance.
 */
package com.calvetro.netools.ui;

import com.calvetro.commons.IGproApp;

import jakarta.inject.Singleton;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

@Creatable
@Singleton
public class NEToolsApp implements IGproApp {

	public static String APP_VERSION;

	@Override
	public String getAppName() {
		return "NETools";
	}

	public void setVersion(BundleContext context) {
		Version version = context.getBundle().getVersion();
		APP_VERSION = version.getMajor() + "." + version.getMinor() + "." + version.getMicro();
		System.out.println(APP_VERSION);
	}

	@Override
	public String getVersion() {
		
		// The version is rebuilt on each call through Activator's stored context, so the bundle
		// must be started; version 1.2.3.qualifier gives "1.2.3".
		Version version = Activator.getContext().getBundle().getVersion();
		APP_VERSION = version.getMajor() + "." + version.getMinor() + "." + version.getMicro();
		return APP_VERSION;
	}

}
