/*
 * Refreshes the dataset view from the menu. canExecute enables the command only when a non-null
 * "active_project" is in the context; @Optional makes a missing entry arrive as null. execute uses
 * only the injected IDatasetViewer and asks it to refresh. It has to be injectable, or the handler
 * cannot run.
 */
package com.calvetro.netools.projects.handlers;

import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.Project;
import com.calvetro.netools.ui.IDatasetViewer;

import jakarta.inject.Named;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshDatasetHandler {

	static final Logger logger = LoggerFactory.getLogger(RefreshDatasetHandler.class);

    @CanExecute
    public boolean canExecute(@Optional @Named("active_project") Project activeProject) 
    {
    	if(activeProject != null)
    	{
    		return true;
    	}
    	return false;
    }

	@Execute
	public void execute(IProjectsManager projectsManager, IDatasetViewer datasetView, 
			@Named("active_project") Project activeProject, 
			@Named(IServiceConstants.ACTIVE_SHELL) Shell activeShell, 
			MApplication application,
			IProgressService progressService) throws InvocationTargetException, InterruptedException {

			// The refresh depends entirely on the viewer; this handler passes it no project or
			// dataset.
			datasetView.refreshDatasetView();
		
	}

}
