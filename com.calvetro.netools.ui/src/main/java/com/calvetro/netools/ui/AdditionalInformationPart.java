/*
 * Builds a part that fills its parent composite with one bordered, multi-line text field once
 * injection completes, and prints its class name on construction and after setup.
 */
package com.calvetro.netools.ui;

import jakarta.annotation.PostConstruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class AdditionalInformationPart {

	public AdditionalInformationPart() {
		System.out.println(getClass().getSimpleName() + " called");
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		Text text = new Text(parent, SWT.BORDER | SWT.MULTI);
		System.out.println(getClass().getSimpleName() + "  called");
	}
}
