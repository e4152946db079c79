/*
 * Lets the user pick a project in OpenProjectDialog and makes it the active project. Only
 * execute_fix carries @Execute, so it is the method the framework injects and calls. execute runs
 * the same steps inside progressService.busyCursorWhile. In both methods, if no entry is selected,
 * the first network design of the current project becomes the selected design. Errors while
 * opening are printed and shown in an error dialog.
 */
package com.calvetro.netools.projects.handlers;

import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.Project;
import com.calvetro.netools.projects.ProjectEntry;
import com.calvetro.netools.ui.dialogs.OpenProjectDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class OpenProjectHandler {
	
	@Execute
	public void execute_fix(IProjectsManager projectManager, Shell shell,
			IProgressService progressService, MApplication app) 
	{
		OpenProjectDialog dialog  = new OpenProjectDialog(shell, projectManager);
		dialog.open();
			// A null entry means nothing was chosen, and the handler falls back to the project
			// that is already active.
			ProjectEntry selectedProject = dialog.getSelectedProjectEntry();
			if (selectedProject != null) {
				try {
				
					// Catching Exception means any failure while opening, including a runtime
					// exception, ends in the error dialog.
					projectManager.setActiveProjectFromEntry(selectedProject);
					
				} catch (Exception e) {
					e.printStackTrace();
					String message = "Error opening project " + selectedProject.getProjectName();
					// With project "Alpha" and exception message "not found", the user sees "Error
					// opening project Alpha: not found"; without a message, only the first part is
					// shown.
					if(e.getMessage() != null)
					{
						message += ": " + e.getMessage();
					}
					MessageDialog.openError(shell, "Error", message);
				}
			} else {
				Project currentProject = projectManager.getActiveProject();
				if (currentProject != null) {
					// Assumes the active project has at least one design, since get(0) on an empty
					// list throws IndexOutOfBoundsException.
					projectManager.setSelectedDesign(currentProject.getNetworkDesigns().get(0));
				}

			}
	}
	
	public void execute(IProjectsManager projectManager, Shell shell,
			IProgressService progressService, MApplication app) 
	{
		OpenProjectDialog dialog  = new OpenProjectDialog(shell, projectManager);
		dialog.open();
			ProjectEntry selectedProject = dialog.getSelectedProjectEntry();
			if (selectedProject != null) {
				try {
					// The monitor's task has an unknown length, so the busy indicator shows no
					// percentage. The catch handles the InvocationTargetException and
					// InterruptedException that busyCursorWhile declares.
					progressService.busyCursorWhile(new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor)	{
								monitor.beginTask("Opening project...", IProgressMonitor.UNKNOWN);
								projectManager.setActiveProjectFromEntry(selectedProject);
								monitor.done();
							}
						});
				} catch (InvocationTargetException | InterruptedException e) {
					e.printStackTrace();
					String message = "Error opening project " + selectedProject.getProjectName();
					if(e.getMessage() != null)
					{
						message += ": " + e.getMessage();
					}
					MessageDialog.openError(shell, "Error", message);
				}
			} else {
				Project currentProject = projectManager.getActiveProject();
				if (currentProject != null) {
					projectManager.setSelectedDesign(currentProject.getNetworkDesigns().get(0));
				}

			}
	}
}
