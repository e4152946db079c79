package com.calvetro.netools.ui;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.widgets.Composite;

/**
 * The window's status line: a trim control that creates a JFace status line and puts its manager
 * in the window context, where the views and the projects manager find it.
 */
public class StatusLineControl {

	private StatusLineManager manager;
	private MWindow window;

	@PostConstruct
	public void createControl(Composite parent, MWindow window) {
		this.window = window;
		manager = new StatusLineManager();
		manager.createControl(parent);
		window.getContext().set(IStatusLineManager.class, manager);
	}

	@PreDestroy
	public void dispose() {
		window.getContext().remove(IStatusLineManager.class);
		manager.dispose();
	}
}
