/*
 * An e4 part that receives the projects manager by injection; its post-construct method adds
 * nothing to the parent.
 */
package com.calvetro.netools.projects;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.swt.widgets.Composite;

public class ProjectsView {

	@Inject
	IProjectsManager projectsManager;

	@PostConstruct
	public void createPartControl(Composite parent) {
	}

}
