/*
 * Command handler that brings up the part with a fixed id. It looks first for an existing part in
 * the active window and creates one from the descriptor only if none is found, then shows and
 * activates it.
 */
package com.calvetro.netools.ui.handlers;

import org.eclipse.e4.core.contexts.Active;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenNetworksViewHandler {
  
  /**
   * The same id is used to find an existing part and to create a new one.
   */
  public static final String NETWORK_SYSTEM_VIEW_ID = "com.calvetro.statools.ui.partdescriptor.1";
 

  @Execute
  public void execute(EPartService partService, EModelService eModelService, MApplication application ,  @Active MWindow window) {
    
    
    MPart part = (MPart)eModelService.find(NETWORK_SYSTEM_VIEW_ID, window);
    if (part == null) {
      part = partService.createPart(NETWORK_SYSTEM_VIEW_ID);
    }
    // createPart gives null when no descriptor has this id; the handler then does nothing.
    if (part == null) {
      // TODO error dialog
      return;
    }
    partService.showPart(part, EPartService.PartState.ACTIVATE);
    
  }
  
 
}
