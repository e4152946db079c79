/*
 * Deletes the selected network design from the active project and saves the project. canExecute
 * enables the command only when an active project is injected. execute then removes the design
 * from the project's list and clears any ACTIVE_DESIGN or SELECTED_DESIGN context entry holding
 * that same instance. Both steps happen before the save, so the saved project no longer holds the
 * design.
 */
package com.calvetro.netools.projects.handlers;

import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.NetworkDesign;
import com.calvetro.netools.projects.Project;

import jakarta.inject.Named;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesignDeleteSelectedHandler {

	static final Logger logger = LoggerFactory.getLogger(DesignDeleteSelectedHandler.class);

    /**
     * Only the active project is checked here, so a null selected design still reaches execute,
     * which reports it to the user.
     */
    @CanExecute
    public boolean canExecute(@Optional @Named("active_project") Project activeProject) 
    {
    	logger.debug("DesignDeleteSelectedHandler : activeProject: " + activeProject);
    	if(activeProject != null)
    	{
    		return true;
    	}
    	return false;
    }

	@Execute
	public void execute(IProjectsManager projectsManager, @Named("active_project") Project activeProject, 
			@Optional @Named("selected_design") NetworkDesign selectedDesign, 
			@Named(IServiceConstants.ACTIVE_SHELL) Shell activeShell, 
			MApplication application,
			IProgressService progressService) throws InvocationTargetException, InterruptedException {

		// A null selection is reported to the user in an information dialog rather than treated as
		// an error.
		if(selectedDesign == null) {
			logger.debug("DesignDeleteSelectedHandler : selectedDesign is null");
			// inform the user that nothing is selected
			MessageDialog.openInformation(activeShell, "Delete Network Design", "No network design is selected");
			return;
		}

		activeProject.getNetworkDesigns().remove(selectedDesign);
		// The deleted design must not stay active or selected in the application context.
		IEclipseContext context = application.getContext();
		// The == check clears an entry only when it holds this exact instance, not an equal copy.
		if (context.get(IProjectsManager.ACTIVE_DESIGN) == selectedDesign) {
			context.set(IProjectsManager.ACTIVE_DESIGN, null);
		}
		if (context.get(IProjectsManager.SELECTED_DESIGN) == selectedDesign) {
			context.set(IProjectsManager.SELECTED_DESIGN, null);
		}
		// The first argument forks the save off the UI thread and the second makes it
		// non-cancelable. Errors from run propagate out of execute as its declared exceptions.
		progressService.run(true, false, monitor -> {
			monitor.beginTask("Deleting network design", IProgressMonitor.UNKNOWN);
			projectsManager.saveProject(activeProject, monitor);
			monitor.done();
		});
	}

}
