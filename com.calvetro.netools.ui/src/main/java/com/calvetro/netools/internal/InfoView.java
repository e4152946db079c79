/*
 * Provides an e4 part whose control creation hook leaves the given parent composite empty.
 */
package com.calvetro.netools.internal;

import jakarta.annotation.PostConstruct;

import org.eclipse.swt.widgets.Composite;

public class InfoView {

	public InfoView() {
	}
	
	@PostConstruct
	public void createPartControl(Composite parent ) {
		
	}
}
