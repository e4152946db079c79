package com.calvetro.netools.ui.handlers;

import com.calvetro.netools.INetworkView;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;

/**
 * Handler that exports the network view as HTML.
 */
public class ExportHTMLNetwork {

  /**
   * Runs on command execution; e4 injects the network view from context.
   */
  @Execute
  public void execute(final MApplication app, final INetworkView networkView) {
    networkView.exportHTML();
  }

}
