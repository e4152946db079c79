/*
 * Command handler that asks for a nodes CSV and then an edges CSV, builds a directed weighted
 * network from both files, and stores it in the application context under the NetworkModel class
 * key. A read failure leaves the context unchanged and shows an error dialog.
 */
package com.calvetro.netools.ui.handlers;

import com.calvetro.netools.models.DirectedWeightedNetwork;
import com.calvetro.netools.models.NetworkModel;

import jakarta.inject.Named;

import java.io.IOException;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class LoadNetwork {
  
  @Execute
  public void execute(MApplication app, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
    // The user picks the nodes file, then the edges file; cancelling either loads nothing.
    FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
    fileDialog.setFilterExtensions(new String[] { "*.csv" });
    fileDialog.setText("Nodes file");
    String nodesFile = fileDialog.open();
    if (nodesFile == null) {
      return;
    }
    // Reusing the same dialog keeps the *.csv filter; only the title changes between the two
    // prompts.
    fileDialog.setText("Edges file");
    String edgesFile = fileDialog.open();
    if (edgesFile == null) {
      return;
    }
    try {
      NetworkModel network = DirectedWeightedNetwork.fromCSV(nodesFile, edgesFile);
      // This replaces any network already stored under this key.
      app.getContext().set(NetworkModel.class, network);
    } catch (IOException e) {
      e.printStackTrace();
      MessageDialog.openError(shell, "Load Network", "Can not read the network files: " + e.getMessage());
    }
  }
}
