/*
 * Adds a new network design to the active project from the menu. canExecute enables the command
 * only when the context holds a non-null "active_project"; @Optional lets a missing entry arrive
 * as null instead of failing injection. execute opens NewDesignDialog for that project. Only when
 * the user confirms with OK does it add the design to the project and then make that design the
 * active one through the project manager. Cancelling leaves the project unchanged.
 */
package com.calvetro.netools.projects.handlers;

import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.NetworkDesign;
import com.calvetro.netools.projects.Project;
import com.calvetro.netools.ui.dialogs.NewDesignDialog;

import jakarta.inject.Named;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesignAddNewHandler {

	static final Logger logger = LoggerFactory.getLogger(DesignAddNewHandler.class);

    @CanExecute
    public boolean canExecute(@Optional @Named("active_project") Project activeProject) 
    {
    	logger.debug(" DesignAddNewHandler : Active project: " + activeProject);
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

		NewDesignDialog dialog = new NewDesignDialog(activeShell, activeProject);
		// Window.OK is returned only when the user confirms; any other code, such as cancel, adds
		// nothing.
		if(dialog.open() == Window.OK) {
			NetworkDesign newDesign = dialog.getNetworkDesign();
			activeProject.addNetworkDesign(newDesign);
			// set the new design as the active design
			activeProject.getProjectManager().setActiveDesign(newDesign);
		}
	}

}
