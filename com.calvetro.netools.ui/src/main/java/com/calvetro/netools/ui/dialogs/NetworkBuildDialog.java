package com.calvetro.netools.ui.dialogs;

import com.calvetro.netools.projects.BNLearnNetworkBuild;
import com.calvetro.netools.projects.Dataset;
import com.calvetro.netools.projects.NetworkScore;
import com.calvetro.netools.projects.Project;
import com.calvetro.netools.projects.jobs.NetworkBuildJob;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog that collects the options of a BNLearn network build, pre-filled with the defaults of
 * BNLearnNetworkBuild, and on OK creates the build, adds it to the project and schedules a
 * NetworkBuildJob for it. The build uses every dataset of the project, so the project needs at
 * least one. Number fields are checked only while they are enabled, that is while the option
 * they belong to is sent to the job; a disabled field keeps the build's default if its text is
 * not a valid number.
 */
public class NetworkBuildDialog extends TitleAreaDialog {
	private static final Logger logger = LoggerFactory.getLogger(NetworkBuildDialog.class);

	private final Project project;
	/**
	 * Source of the default values shown in the fields; never added to the project.
	 */
	private final BNLearnNetworkBuild defaults = new BNLearnNetworkBuild();

	private Text networkNameText;
	private Combo scoreCombo;
	private Text maxParentsText;
	private Button bootstrapButton;
	private Text nBootstrapText;
	private Button runModelSelectionButton;
	private Button adaptiveButton;
	private Text bootstrapThresholdText;
	private Text bicThresholdText;
	private Text pValueThresholdText;

	public NetworkBuildDialog(Shell parentShell, Project project) {
		super(parentShell);
		this.project = project;
	}

	@Override
	public void create() {
		super.create();
		setTitle("Build Network");
		setMessage("Enter the network name and the BNLearn build options");
		updateState(false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Build Network");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(new GridLayout(1, false));

		TabFolder tabFolder = new TabFolder(container, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createGeneralTab(tabFolder);
		createBootstrapTab(tabFolder);
		createModelSelectionTab(tabFolder);

		updateEnablement();
		return area;
	}

	private void createGeneralTab(TabFolder tabFolder) {
		Composite composite = createTab(tabFolder, "Network");

		networkNameText = createText(composite, "Network Name:", "");

		new Label(composite, SWT.NONE).setText("Score:");
		scoreCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		scoreCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// okPressed maps the text back with NetworkScore.valueOf, so items are the constant names.
		for (NetworkScore score : NetworkScore.values()) {
			scoreCombo.add(score.name());
		}
		scoreCombo.setText(defaults.getScore().name());

		maxParentsText = createText(composite, "Max Parents:", Integer.toString(defaults.getMaxParents()));

		Label lblDatasets = new Label(composite, SWT.NONE);
		lblDatasets.setText("Input Datasets:");
		lblDatasets.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		List datasetsList = new List(composite, SWT.BORDER | SWT.V_SCROLL);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
		listData.heightHint = 80;
		datasetsList.setLayoutData(listData);
		for (Dataset dataset : project.getDatasets()) {
			datasetsList.add(String.valueOf(dataset.getDatasetName()));
		}
		datasetsList.setEnabled(false);
	}

	private void createBootstrapTab(TabFolder tabFolder) {
		Composite composite = createTab(tabFolder, "Bootstrap");

		bootstrapButton = createCheck(composite, "Run bootstrap", defaults.isBootstrap());
		nBootstrapText = createText(composite, "Bootstrap Rounds:", Integer.toString(defaults.getNBootstrap()));
	}

	private void createModelSelectionTab(TabFolder tabFolder) {
		Composite composite = createTab(tabFolder, "Model Selection");

		runModelSelectionButton = createCheck(composite, "Run model selection", defaults.getRunModelSelection());
		adaptiveButton = createCheck(composite, "Adaptive bootstrap score selection",
				defaults.getUseAdaptiveBootstrapScoreSelection());
		bootstrapThresholdText = createText(composite, "Bootstrap Score Threshold:",
				String.valueOf(defaults.getBootstrapScoreThreshold()));
		bicThresholdText = createText(composite, "BIC Score Threshold:",
				Double.toString(defaults.getBicScoreThreshold()));
		pValueThresholdText = createText(composite, "P-value Threshold:",
				Double.toString(defaults.getPValueThreshold()));
	}

	/** A tab of the folder whose control is a two-column composite, returned. */
	private static Composite createTab(TabFolder tabFolder, String name) {
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(name);
		Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		item.setControl(composite);
		return composite;
	}

	private Text createText(Composite composite, String label, String value) {
		new Label(composite, SWT.NONE).setText(label);
		Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText(value);
		text.addListener(SWT.Modify, event -> updateState(true));
		return text;
	}

	private Button createCheck(Composite composite, String label, boolean selected) {
		Button button = new Button(composite, SWT.CHECK);
		button.setText(label);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		button.setSelection(selected);
		button.addListener(SWT.Selection, event -> {
			updateEnablement();
			updateState(true);
		});
		return button;
	}

	/**
	 * Enables each field only while BNLearnNetworkBuild sends its value to the job: the rounds
	 * with bootstrap, the thresholds with model selection, and the fixed bootstrap threshold only
	 * with bootstrap and without adaptive selection.
	 */
	private void updateEnablement() {
		boolean bootstrap = bootstrapButton.getSelection();
		boolean modelSelection = runModelSelectionButton.getSelection();
		nBootstrapText.setEnabled(bootstrap);
		adaptiveButton.setEnabled(bootstrap && modelSelection);
		bootstrapThresholdText.setEnabled(bootstrap && modelSelection && !adaptiveButton.getSelection());
		bicThresholdText.setEnabled(modelSelection);
		pValueThresholdText.setEnabled(modelSelection);
	}

	/**
	 * Shows the first validation error and enables OK only when there is none. With
	 * reportEmptyName false, an empty network name disables OK without an error message, so the
	 * dialog does not open on an error.
	 */
	private void updateState(boolean reportEmptyName) {
		String error = validate();
		boolean emptyNameOnly = !reportEmptyName && error != null && networkNameText.getText().trim().isEmpty()
				&& !project.getDatasets().isEmpty();
		setErrorMessage(emptyNameOnly ? null : error);
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			okButton.setEnabled(error == null);
		}
	}

	/**
	 * Returns the first error, or null when the build can be created.
	 */
	private String validate() {
		if (project.getDatasets().isEmpty()) {
			return "The project has no datasets. Add at least one dataset before building a network";
		}
		if (networkNameText.getText().trim().isEmpty()) {
			return "Network name cannot be empty";
		}
		if (parseInt(maxParentsText, 1) == null) {
			return "Max parents must be a whole number of at least 1";
		}
		if (nBootstrapText.isEnabled() && parseInt(nBootstrapText, 1) == null) {
			return "Bootstrap rounds must be a whole number of at least 1";
		}
		if (bootstrapThresholdText.isEnabled() && parseDouble(bootstrapThresholdText, 0.0, 1.0) == null) {
			return "Bootstrap score threshold must be a number between 0 and 1";
		}
		if (bicThresholdText.isEnabled()
				&& parseDouble(bicThresholdText, -Double.MAX_VALUE, Double.MAX_VALUE) == null) {
			return "BIC score threshold must be a number";
		}
		if (pValueThresholdText.isEnabled() && parseDouble(pValueThresholdText, 0.0, 1.0) == null) {
			return "P-value threshold must be a number between 0 and 1";
		}
		return null;
	}

	/**
	 * The trimmed text as an int of at least min, or null when it is not one.
	 */
	private static Integer parseInt(Text text, int min) {
		try {
			int value = Integer.parseInt(text.getText().trim());
			return value >= min ? value : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The trimmed text as a finite double within [min, max], or null when it is not one.
	 */
	private static Double parseDouble(Text text, double min, double max) {
		try {
			double value = Double.parseDouble(text.getText().trim());
			if (Double.isNaN(value) || Double.isInfinite(value) || value < min || value > max) {
				return null;
			}
			return value;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 480);
	}

	@Override
	protected void okPressed() {
		String error = validate();
		if (error != null) {
			setErrorMessage(error);
			return;
		}
		String networkName = networkNameText.getText().trim();
		BNLearnNetworkBuild build = new BNLearnNetworkBuild();
		build.setNetworkName(networkName);
		build.setScore(NetworkScore.valueOf(scoreCombo.getText()));
		build.setMaxParents(parseInt(maxParentsText, 1));
		build.setBootstrap(bootstrapButton.getSelection());
		// Disabled fields with unusable text leave the build's defaults in place.
		Integer nBootstrap = parseInt(nBootstrapText, 1);
		if (nBootstrap != null) {
			build.setNBootstrap(nBootstrap);
		}
		build.setRunModelSelection(runModelSelectionButton.getSelection());
		build.setAdaptiveBootstrapScoreSelection(adaptiveButton.getSelection());
		Double bootstrapThreshold = parseDouble(bootstrapThresholdText, 0.0, 1.0);
		if (bootstrapThreshold != null) {
			build.setScoreThreshold(bootstrapThreshold);
		}
		Double bicThreshold = parseDouble(bicThresholdText, -Double.MAX_VALUE, Double.MAX_VALUE);
		if (bicThreshold != null) {
			build.setBicScoreThreshold(bicThreshold);
		}
		Double pValueThreshold = parseDouble(pValueThresholdText, 0.0, 1.0);
		if (pValueThreshold != null) {
			build.setPValueThreshold(pValueThreshold);
		}
		// "my  net" gives the base "my_net", made unique among the project's build IDs.
		build.setBuildID(project.getUniqueBuildID(networkName.replaceAll("\\s+", "_")));

		try {
			project.addNetworkBuild(build);
		} catch (RuntimeException e) {
			logger.error("Error adding network build " + build.getBuildID(), e);
			setErrorMessage("Error adding the network build to the project"
					+ (e.getMessage() != null ? ": " + e.getMessage() : ""));
			return;
		}
		logger.debug("Network build {} added to project {}", build.getBuildID(), project.getProjectID());

		try {
			NetworkBuildJob job = new NetworkBuildJob(build);
			job.setUser(true);
			job.schedule();
		} catch (RuntimeException e) {
			// The build is already in the project, so the dialog closes anyway; pressing OK again
			// would add a second build.
			logger.error("Error submitting network build " + build.getBuildID(), e);
			MessageDialog.openError(getShell(), "Error", "Network build " + build.getBuildID()
					+ " was added but could not be submitted" + (e.getMessage() != null ? ": " + e.getMessage() : ""));
		}
		super.okPressed();
	}
}
