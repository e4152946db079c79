/*
 * An e4 command handler: execute asks the part service to switch to the perspective that the model
 * service finds under the network perspective ID constant, and canExecute keeps the command
 * disabled while no perspective is active in the window or that same perspective is already
 * showing.
 */
package com.calvetro.netools.ui.handlers;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

import com.calvetro.netools.ui.UIConstants;

/**
 * Switches to the network perspective, the way back from the project perspective that
 * ProjectViewPerspective leads to.
 */
public class NetworkViewPerspective {

	@Execute
	public void execute(MApplication app, EPartService partService, EModelService modelService) {
		partService.switchPerspective((MPerspective) modelService.find(UIConstants.NETOOLS_PERSPECTIVE_NET_VIS, app));
	}

	@CanExecute
	public boolean canExecute(EModelService modelService, MWindow window) {
		MPerspective p = modelService.getActivePerspective(window);
		// For example, with the project view active its element ID differs from the constant, so
		// the command is offered.
		return p != null && !UIConstants.NETOOLS_PERSPECTIVE_NET_VIS.equals(p.getElementId());
	}
}
