/*
 * Command handler that switches to the project-view perspective. Before switching, it makes sure
 * the application context holds an "active_project" entry. Its enablement check turns the command
 * off when that perspective is already active or when the window has no active perspective.
 */
package com.calvetro.netools.ui.handlers;

import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.Project;

import jakarta.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Shell;

public class ProjectViewPerspective {
  @Execute
  public void execute(MApplication app, EPartService partService, EModelService modelService, @Optional @Named("active_project") Project activeProject, @Named("activeShell") Shell activeShell,
      IProjectsManager projectsManager, IEclipseContext context) {
    
    IEclipseContext appContext = app.getContext();
    

    // When nothing is injected under "active_project", the manager's active project is stored in
    // the application context, so later lookups of that name find it.
    if (activeProject == null) {  // if there is no project loaded
      activeProject  = projectsManager.getActiveProject();
      appContext.set("active_project", activeProject);
    }
    
    // The perspective is searched for by id across the whole application model, not only the
    // active window.
    partService.switchPerspective((MPerspective) modelService.find("com.calvetro.netools.ui.perspective.projectview", app));
  }
  

  @CanExecute
  public boolean canExecute(EModelService modelService, MWindow window) {
    MPerspective p = modelService.getActivePerspective(window);
    if (p == null)
      return false;
    // Returns false when the project view is already active, so the command can't switch to the
    // perspective already shown.
    return !"com.calvetro.netools.ui.perspective.projectview".equals(p.getElementId());
  }
}
