/*
 * Serializable summary of one project holding its ID, name, description and path, each set once in
 * the constructor and exposed by getters with no setters. Nothing ties it to a Project, so an
 * entry keeps its values if that project is later renamed.
 */
package com.calvetro.netools.projects;

import java.io.Serializable;

public class ProjectEntry implements Serializable {

	private static final long serialVersionUID = 6439714861852537518L;

	private String projectID;
	private String projectName;
	private String projectDescription;
	private String projectPath;
	
	public ProjectEntry(String projectID, String projectName, String projectDescription, String projectPath) {
		this.projectID = projectID;
		this.projectName = projectName;
		this.projectDescription = projectDescription;
		this.projectPath = projectPath;
	}
	
	public String getProjectID() {
		return projectID;
	}
	
	public String getProjectName() {
		return projectName;
	}
	
	public String getProjectDescription() {
		return projectDescription;
	}
	
	public String getProjectPath() {
		return projectPath;
	}
	
}
