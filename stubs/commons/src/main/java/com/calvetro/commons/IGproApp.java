/*
 * Stand-in for the maker's commons library (com.calvetro.commons), which can't be had.
 */
package com.calvetro.commons;

/**
 * The running application: its name and version.
 */
public interface IGproApp {

	String getAppName();

	String getVersion();
}
