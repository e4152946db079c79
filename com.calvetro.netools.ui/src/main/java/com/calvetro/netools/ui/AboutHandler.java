package com.calvetro.netools.ui;

import com.calvetro.commons.IGproApp;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * 
 * Handler for the "About" command.
 */
public class AboutHandler {

  /**
   * 
   * Handles the "About" command.
   * @param shell The shell the dialog is opened on
   * @param app The application whose name and version are shown
   * @param context The injectable Eclipse context
   */
  @Execute
  public void execute(Shell shell, IGproApp app, IEclipseContext context) {
    
    Bundle bundle = FrameworkUtil.getBundle(Activator.class);
    IEclipseContext serviceContext = EclipseContextFactory.getServiceContext(bundle.getBundleContext());
    IWorkbench workbench = serviceContext.get(IWorkbench .class);
    IEclipseContext appContext = workbench.getApplication().getContext();
    
    
    // The dialog shows the app's name followed by its version. The app is the IGproApp bound in
    // Activator.start, so this reads NEToolsApp's name and bundle version.
    MessageDialog.openInformation(
    		shell, 
            "About", 
            "Eclipse 4 RCP Application " + app.getAppName() + " " + app.getVersion()
        );
  }

}
