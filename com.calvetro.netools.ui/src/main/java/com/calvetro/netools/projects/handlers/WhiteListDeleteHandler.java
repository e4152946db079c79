/*
 * Empties the active network design's whitelist after the user confirms, saves the active project
 * and asks the whitelist view to redraw. The project manager, view, project, shell, design and
 * progress service all come from Eclipse dependency injection. The clear, save and refresh run
 * together inside the progress service as a one-unit task.
 */
package com.calvetro.netools.projects.handlers;

import com.calvetro.netools.IWhiteListView;
import com.calvetro.netools.projects.Dataset;
import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.NetworkDesign;
import com.calvetro.netools.projects.Project;

import jakarta.inject.Named;

import java.lang.reflect.InvocationTargetException;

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

public class WhiteListDeleteHandler {
    
	final static Logger logger = LoggerFactory.getLogger(WhiteListDeleteHandler.class);

	

	/**
	 * Returns true in every case; the optional dataset is only logged and can be null.
	 */
	@CanExecute
	public boolean canExecute(@Optional @Named("selected_dataset") Dataset selectedDataset) {
	    logger.debug("Selected dataset: "+selectedDataset);
	    return true;
	}

	@Execute
	public void execute(IProjectsManager projectsManager, IWhiteListView whiteListView, @Named("active_project") Project activeProject,
			@Named(IServiceConstants.ACTIVE_SHELL) Shell activeShell,
			@Named("active_design") NetworkDesign networkDesign,
			MApplication application, IProgressService progressService) throws InvocationTargetException, InterruptedException {
	    
	    // With no active design there is nothing to clear, so the handler logs an error and stops
	    // before the dialog.
	    if(networkDesign == null) {
	        logger.error("No design selected");
	        return;
	    }
	    
	    logger.info("Deleting list "+networkDesign.getDesignName());


	    boolean confirmed = MessageDialog.openConfirm(activeShell, "Confirm Deletion", "Are you sure you want to delete the elements of the list ?");

		// Declining the dialog leaves the list and the saved project as they were.
		if(!confirmed) {
		    return;
		}
		
		
		// The first argument forks the work to another thread, and the second makes it not
		// cancelable.
		progressService.run(true, false, monitor -> {
		    monitor.beginTask("Deleting list ", 1);
	        

	        // The save follows the clear, so the project is written with an empty whitelist.
	        networkDesign.getWhitelist().clear();

	        projectsManager.saveProject(activeProject, monitor);
	        
	        whiteListView.refreshView();

	        monitor.done();

		});



	}

}
