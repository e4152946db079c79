/*
 * Defines the string names of project events, each a slash-separated path running from the subject
 * to the change, such as DATASET/ADDED or NETWORK/BUILD/DELETED. The class holds constants only
 * and has no behaviour, so code that sends an event and code that listens for it must use the same
 * constant to match.
 */
package com.calvetro.netools.projects;

public class ProjectEvents {

	public static final String DATASET_ADDED = "DATASET/ADDED";
	public static final String DATASET_UPDATED = "DATASET/UPDATED";
	public static final String DATASET_REMOVED = "DATASET/REMOVED";
	public static final String PROJECT_NAME_CHANGED = "PROJECT/NAME/CHANGED";
	public static final String PROJECT_DESCRIPTION_CHANGED = "PROJECT/DESCRIPTION/CHANGED";
	public static final String ACTIVE_PROJECT_CHANGING = "ACTIVE/PROJECT/CHANGING";
	public static final String ACTIVE_PROJECT_CHANGED = "ACTIVE/PROJECT/CHANGED";
	public static final String DTFILE_ADDED = "DTFILE/ADDED";
	public static final String DTFILE_UPDATED = "DTFILE/UPDATED";
	public static final String NETWORK_BUILD_ADDED = "NETWORK/BUILD/ADDED";
	public static final String NETWORK_BUILD_UPDATED = "NETWORK/BUILD/UPDATED";
	public static final String NETWORK_BUILD_DELETED = "NETWORK/BUILD/DELETED";
	public static final String NETWORK_ADDED = "NETWORK/ADDED";
	public static final String NETWORK_DELETED = "NETWORK/DELETED";
	public static final String NETWORK_UPDATED = "NETWORK/UPDATED";
	public static final String NETWORK_DESIGN_ADDED = "NETWORK/DESIGN/ADDED";
	public static final String NETWORK_DESIGN_UPDATED = "NETWORK/DESIGN/UPDATED";
	/**
	 * The WL and BL variants are strings distinct from NETWORK_DESIGN_UPDATED, one path level
	 * deeper.
	 */
	public static final String NETWORK_DESIGN_WL_UPDATED = "NETWORK/DESIGN/WL/UPDATED";
	public static final String NETWORK_DESIGN_BL_UPDATED = "NETWORK/DESIGN/BL/UPDATED";
	public static final String NETWORK_DESIGN_DELETED = "NETWORK/DESIGN/DELETED";
	public static final String ACTIVE_DESIGN_CHANGED = "ACTIVE/DESIGN/CHANGED";

}
