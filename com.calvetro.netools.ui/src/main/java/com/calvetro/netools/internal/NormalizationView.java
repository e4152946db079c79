/*
 * Shows a scrollable form whose title and body follow the dataset injected as "selected_dataset".
 * createPartControl registers this instance in the application context under INormalizationView,
 * builds the form toolkit and form, and then draws once. setSelectedDataset stores each new
 * dataset and redraws through updateUI, which clears the form body and fills it according to the
 * dataset type. The general, covariate and default branches all end in the same "not applicable"
 * label.
 */
package com.calvetro.netools.internal;

import com.calvetro.netools.projects.Dataset;
import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.ui.INormalizationView;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NormalizationView implements INormalizationView {

	FormToolkit toolkit;
	Form detailsForm;
	Dataset selected_dataset;
	IProjectsManager projectsManager;
	@Inject
	IProgressService progressService;
	@Inject
	UISynchronize sync;

	/**
	 * This can be injected before the form exists; updateUI then returns without drawing and
	 * createPartControl draws for the dataset once the form is built.
	 */
	@Inject
	@Optional
	public void setSelectedDataset(@Named("selected_dataset") Dataset dataset) {
		selected_dataset = dataset;
		updateUI();
	}

	/**
	 * Each call disposes every child of the form body before adding new content, so repeated
	 * selections replace the body instead of piling controls up.
	 */
	private void updateUI() {
		if (detailsForm == null || detailsForm.isDisposed())
			return;
		if (selected_dataset != null) {
			detailsForm.setText("Nomralization Option - " + selected_dataset.getDatasetName());
			for (var child : detailsForm.getBody().getChildren())
				child.dispose();

			// A null dataset type would make this switch throw NullPointerException.
			switch (selected_dataset.getDatasetType()) {
			case GENERAL:
				createGeneralUI(detailsForm.getBody());
				break;
			case COVARIATE:
				createCovariateUI(detailsForm.getBody());
				break;
			default:
				createDefaultUI(detailsForm.getBody());
				break;
			}
			detailsForm.getBody().layout(true, true);
		} else {
			detailsForm.setText("Nomralization Option - No dataset selected");
			for (var child : detailsForm.getBody().getChildren())
				child.dispose();
			toolkit.createLabel(detailsForm.getBody(), "No dataset selected");
			detailsForm.getBody().layout(true, true);
		}
	}

	private void createGeneralUI(Composite parent) {
		createDefaultUI(parent);
	}

	private void createCovariateUI(Composite parent) {
		createDefaultUI(parent);
	}

	private void createDefaultUI(Composite parent) {
		toolkit.createLabel(parent, "No Nomralization are applicable to this dataset type");
	}

	@PostConstruct
	public void createPartControl(Composite parent, MApplication app, IProjectsManager projectsManager) {
		// Putting this instance in the application context lets other code look up the view
		// through the INormalizationView type.
		app.getContext().set(INormalizationView.class, this);
		this.projectsManager = projectsManager;
		toolkit = new FormToolkit(parent.getDisplay());
		// The toolkit's colours are released with the part's widgets.
		parent.addDisposeListener(e -> toolkit.dispose());
		var scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayout(new FillLayout());
		// Both expand flags make the form stretch to fill the scrolled area rather than keep its
		// preferred size.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		detailsForm = toolkit.createForm(scrolledComposite);
		scrolledComposite.setContent(detailsForm);

		detailsForm.setText("Nomralization Option - No dataset selected");
		detailsForm.getBody().setLayout(new FillLayout());
		// This draws for any dataset that was injected before the form existed, or shows the
		// empty-selection label.
		updateUI();
	}
}
