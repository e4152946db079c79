package com.calvetro.netools.ui.handlers;

import com.calvetro.netools.models.DirectedWeightedNetwork;
import com.calvetro.netools.models.NetworkModel;

import java.io.IOException;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;

public class LoadNetwork {
  
  @Execute
  public void execute(MApplication app) {
    
    try {
      NetworkModel randomGraph = DirectedWeightedNetwork.fromCSV("/home/data/eclipse/git-J11/netools/tests/nodes.csv",
          "/home/data/eclipse/git-J11/netools/tests/edges.csv");
      IEclipseContext  appContext = app.getContext();
      // Keyed by the NetworkModel class, so anything injecting NetworkModel from this context
      // receives the loaded network.
      appContext.set(NetworkModel.class, randomGraph);
    } catch (IOException e) {
      // On a read failure the context is left unchanged.
      e.printStackTrace();
    }
  }
}
