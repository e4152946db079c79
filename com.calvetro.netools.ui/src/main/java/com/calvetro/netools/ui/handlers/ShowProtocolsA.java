/*
 * Command handler whose execute method takes command, handler and application services but
 * performs no action.
 */
package com.calvetro.netools.ui.handlers;

import com.calvetro.commons.UserApplication;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;

public class ShowProtocolsA {

  /**
   * Being optional, this field stays null when the context holds no menu under this name, instead
   * of failing injection.
   */
  @Inject
  @Named("org.eclipse.ui.main.menu")
  @Optional
  private MMenu menu;
  
 
  @Execute
  public void showView(ECommandService commandService, MApplication application, EHandlerService handlerService, UserApplication userApplication) {

  }
}
