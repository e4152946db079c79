/*
 * Shows an application status label in a part, then replaces its text with each string posted on
 * the CHANGE_STATUS topic.
 */
package com.calvetro.netools.ui;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;

public class toolHandler {

    
    private CLabel status = null;
  
    
    @PostConstruct
	public void createComposite(Composite parent) {

		String message = "Application Status";
		
		// The label exists from part creation, before any status event can update it.
		status = new CLabel(parent, SWT.NONE);
		status.setText(message);
		}
    
    /**
     * UIEventTopic delivers on the UI thread, so the label can be set directly.
     */
    @Inject
    @Optional
    public void subscribeStatusErrorEvent(@UIEventTopic("CHANGE_STATUS") String status, MApplication application) {
        	// The parameter shadows the field, so this. is needed to reach the label.
        	this.status.setText(status);
    }
}
