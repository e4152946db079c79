/*
 * Saves the active project from the menu. The command is enabled only when a non-null
 * "active_project" is in the context, with @Optional turning a missing entry into null. execute
 * passes the save to IProjectsManager.saveProject through progressService.run, so the progress
 * service supplies the monitor. Exceptions from the runnable reach the caller through the declared
 * InvocationTargetException and InterruptedException.
 */
package com.calvetro.netools.projects.handlers;

import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.Project;

import jakarta.inject.Named;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveProjectHandler {

	static final Logger logger = LoggerFactory.getLogger(SaveProjectHandler.class);

    @CanExecute
    public boolean canExecute(@Optional @Named("active_project") Project activeProject) 
    {
    	logger.debug("Active project: " + activeProject);
    	if(activeProject != null)
    	{
    		return true;
    	}
    	return false;
    }

	@Execute
	public void execute(IProjectsManager projectsManager, @Named("active_project") Project activeProject, 
			@Named(IServiceConstants.ACTIVE_SHELL) Shell activeShell, 
			MApplication application,
			IProgressService progressService) throws InvocationTargetException, InterruptedException {
		// fork=true runs the save on a separate thread; cancelable=false means the user cannot
		// cancel it.
		progressService.run(true, false, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// IProgressMonitor.UNKNOWN is used because the save reports no number of
					// steps.
					monitor.beginTask("Saving project", IProgressMonitor.UNKNOWN);
					projectsManager.saveProject(activeProject, monitor);
					monitor.done();
			}
		});
	
	}

}
