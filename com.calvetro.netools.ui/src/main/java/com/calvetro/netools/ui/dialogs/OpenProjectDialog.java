package com.calvetro.netools.ui.dialogs;

import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.Project;
import com.calvetro.netools.projects.ProjectEntry;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog that lists the project entries of the projects manager and returns the one chosen with
 * OK (or a double-click) through getSelectedProjectEntry(); cancel leaves it null. A second tab
 * creates a new project, available only while the manager can create projects, and the list tab
 * can delete an entry after confirmation. The list is reloaded from the manager after every
 * create or delete, and a newly created project is selected in it so it can be opened at once.
 */
public class OpenProjectDialog extends TitleAreaDialog {
	private static final Logger logger = LoggerFactory.getLogger(OpenProjectDialog.class);

	private final IProjectsManager projectsManager;
	/**
	 * Entries shown in the table, in row order. Reloaded by refreshProjectEntries().
	 */
	private List<ProjectEntry> projectEntries;
	private ProjectEntry selectedProjectEntry;

	private TabFolder tabFolder;
	private TabItem openTabItem;
	private Table projectsTable;
	private Button deleteButton;
	private Text projectNameText;
	private Text projectDescriptionText;
	private Button createButton;

	public OpenProjectDialog(Shell parentShell, IProjectsManager projectsManager) {
		super(parentShell);
		this.projectsManager = projectsManager;
	}

	@Override
	public void create() {
		super.create();
		setTitle("Open Project");
		updateButtons();
		updateMessages();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Projects");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(new GridLayout(1, false));

		tabFolder = new TabFolder(container, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createOpenTab(tabFolder);
		createNewProjectTab(tabFolder);
		// Messages belong to the visible tab, so they are recomputed when the tab changes.
		tabFolder.addListener(SWT.Selection, event -> updateMessages());

		// Start with the open project selected, or the first entry when no project is open.
		Project activeProject = projectsManager.getActiveProject();
		List<ProjectEntry> entries = projectsManager.getProjectEntries();
		String initialID = activeProject != null ? activeProject.getProjectID()
				: (entries.isEmpty() ? null : entries.get(0).getProjectID());
		refreshProjectEntries(initialID);
		return area;
	}

	private void createOpenTab(TabFolder folder) {
		openTabItem = new TabItem(folder, SWT.NONE);
		openTabItem.setText("Open Project");

		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		projectsTable = new Table(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		projectsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		projectsTable.setHeaderVisible(true);
		projectsTable.setLinesVisible(true);
		TableColumn nameColumn = new TableColumn(projectsTable, SWT.LEFT);
		nameColumn.setText("Name");
		nameColumn.setWidth(200);
		TableColumn idColumn = new TableColumn(projectsTable, SWT.LEFT);
		idColumn.setText("ID");
		idColumn.setWidth(150);
		TableColumn descriptionColumn = new TableColumn(projectsTable, SWT.LEFT);
		descriptionColumn.setText("Description");
		descriptionColumn.setWidth(300);

		projectsTable.addListener(SWT.Selection, event -> {
			updateButtons();
			updateMessages();
		});
		// A double-click opens the entry, like selecting it and pressing OK.
		projectsTable.addListener(SWT.DefaultSelection, event -> {
			if (getSelectedTableEntry() != null) {
				okPressed();
			}
		});

		deleteButton = new Button(composite, SWT.PUSH);
		deleteButton.setText("Delete...");
		deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		deleteButton.addListener(SWT.Selection, event -> deleteSelectedProject());

		openTabItem.setControl(composite);
	}

	private void createNewProjectTab(TabFolder folder) {
		TabItem newTabItem = new TabItem(folder, SWT.NONE);
		newTabItem.setText("New Project");

		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		Label lblName = new Label(composite, SWT.NONE);
		lblName.setText("Project Name:");
		projectNameText = new Text(composite, SWT.BORDER);
		projectNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		projectNameText.addListener(SWT.Modify, event -> {
			updateButtons();
			updateMessages();
		});
		// Enter in the name field creates the project instead of opening the selected entry
		// through the default button.
		projectNameText.addListener(SWT.Traverse, event -> {
			if (event.detail == SWT.TRAVERSE_RETURN) {
				event.doit = false;
				createNewProject();
			}
		});

		Label lblDescription = new Label(composite, SWT.NONE);
		lblDescription.setText("Description:");
		lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		projectDescriptionText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData descriptionData = new GridData(SWT.FILL, SWT.FILL, true, true);
		descriptionData.heightHint = 80;
		projectDescriptionText.setLayoutData(descriptionData);

		// Empty cell so the button lines up with the fields.
		new Label(composite, SWT.NONE);
		createButton = new Button(composite, SWT.PUSH);
		createButton.setText("Create Project");
		createButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		createButton.addListener(SWT.Selection, event -> createNewProject());

		boolean canCreate = projectsManager.canCreateProject();
		projectNameText.setEnabled(canCreate);
		projectDescriptionText.setEnabled(canCreate);

		newTabItem.setControl(composite);
	}

	/**
	 * Reloads the entries from the manager and refills the table. The entry whose project ID
	 * equals selectProjectID is selected; with null (or no match) nothing is selected.
	 */
	private void refreshProjectEntries(String selectProjectID) {
		projectEntries = projectsManager.getProjectEntries();
		projectsTable.removeAll();
		int selectIndex = -1;
		for (int i = 0; i < projectEntries.size(); i++) {
			ProjectEntry entry = projectEntries.get(i);
			TableItem item = new TableItem(projectsTable, SWT.NONE);
			item.setText(new String[] { nullToEmpty(entry.getProjectName()), nullToEmpty(entry.getProjectID()),
					nullToEmpty(entry.getProjectDescription()) });
			item.setData(entry);
			if (selectProjectID != null && selectProjectID.equals(entry.getProjectID())) {
				selectIndex = i;
			}
		}
		if (selectIndex >= 0) {
			projectsTable.setSelection(selectIndex);
			projectsTable.showSelection();
		}
		updateButtons();
		updateMessages();
	}

	private ProjectEntry getSelectedTableEntry() {
		if (projectsTable == null || projectsTable.isDisposed()) {
			return null;
		}
		TableItem[] selection = projectsTable.getSelection();
		if (selection.length == 0) {
			return null;
		}
		return (ProjectEntry) selection[0].getData();
	}

	/**
	 * The project is the currently active project of the manager. Deleting it would leave the
	 * application working on a project that no longer exists, so it is refused.
	 */
	private boolean isActiveProject(ProjectEntry entry) {
		Project activeProject = projectsManager.getActiveProject();
		return activeProject != null && activeProject.getProjectID() != null
				&& activeProject.getProjectID().equals(entry.getProjectID());
	}

	private void deleteSelectedProject() {
		ProjectEntry entry = getSelectedTableEntry();
		if (entry == null) {
			return;
		}
		if (isActiveProject(entry)) {
			setErrorMessage("The project \"" + entry.getProjectName()
					+ "\" is currently open and cannot be deleted");
			return;
		}
		boolean confirmed = MessageDialog.openConfirm(getShell(), "Delete Project",
				"Delete the project \"" + entry.getProjectName() + "\" (" + entry.getProjectID()
						+ ") and all its data from the remote storage?\nThis cannot be undone.");
		if (!confirmed) {
			return;
		}
		try {
			BusyIndicator.showWhile(getShell().getDisplay(),
					() -> projectsManager.deleteProjectFromEntry(entry));
		} catch (RuntimeException e) {
			logger.error("Error deleting project " + entry.getProjectID(), e);
			MessageDialog.openError(getShell(), "Error",
					"Error deleting project " + entry.getProjectName() + messageSuffix(e));
		}
		// Reloaded in both cases, since a failed delete may have removed the entry already.
		refreshProjectEntries(null);
	}

	/**
	 * Returns the error for the new project fields, or null when a project can be created. The ID
	 * check uses the same rule as the Project constructor, which derives the ID from the name.
	 */
	private String validateNewProject() {
		if (!projectsManager.canCreateProject()) {
			return "Projects cannot be created: the remote storage is not connected";
		}
		String name = projectNameText.getText().trim();
		if (name.isEmpty()) {
			return "Project name cannot be empty";
		}
		String projectID = new Project(name, "").getProjectID();
		if (projectID == null || projectID.isEmpty()) {
			return "Project name must contain at least one letter or digit";
		}
		for (ProjectEntry entry : projectEntries) {
			if (projectID.equals(entry.getProjectID())) {
				return "A project with the same ID (" + projectID + ") already exists";
			}
		}
		return null;
	}

	private void createNewProject() {
		String error = validateNewProject();
		if (error != null) {
			setErrorMessage(error);
			return;
		}
		Project newProject = new Project(projectNameText.getText().trim(), projectDescriptionText.getText().trim());
		try {
			// createProject returns nothing; the new entry is found again by project ID below.
			BusyIndicator.showWhile(getShell().getDisplay(), () -> projectsManager.createProject(newProject));
		} catch (RuntimeException e) {
			logger.error("Error creating project " + newProject.getProjectID(), e);
			MessageDialog.openError(getShell(), "Error",
					"Error creating project " + newProject.getProjectName() + messageSuffix(e));
			refreshProjectEntries(null);
			return;
		}
		projectNameText.setText("");
		projectDescriptionText.setText("");
		refreshProjectEntries(newProject.getProjectID());
		tabFolder.setSelection(openTabItem);
		updateMessages();
		if (getSelectedTableEntry() != null) {
			setMessage("Project \"" + newProject.getProjectName() + "\" created. Press Open to open it");
		}
	}

	private void updateButtons() {
		ProjectEntry entry = getSelectedTableEntry();
		if (deleteButton != null && !deleteButton.isDisposed()) {
			deleteButton.setEnabled(entry != null);
		}
		if (createButton != null && !createButton.isDisposed()) {
			createButton.setEnabled(validateNewProject() == null);
		}
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			okButton.setEnabled(entry != null);
		}
	}

	private void updateMessages() {
		if (tabFolder == null || tabFolder.isDisposed()) {
			return;
		}
		if (tabFolder.getSelectionIndex() == 1) {
			setMessage("Enter the name and description of the new project");
			// An untouched, empty name is not reported as an error yet.
			if (projectsManager.canCreateProject() && projectNameText.getText().isEmpty()) {
				setErrorMessage(null);
			} else {
				setErrorMessage(validateNewProject());
			}
		} else {
			setErrorMessage(null);
			if (projectEntries == null || projectEntries.isEmpty()) {
				setMessage("No projects found. Use the New Project tab to create one");
			} else {
				setMessage("Select a project to open, or create a new one");
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Open", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(750, 500);
	}

	@Override
	protected void okPressed() {
		ProjectEntry entry = getSelectedTableEntry();
		if (entry == null) {
			setErrorMessage("Select a project to open");
			return;
		}
		selectedProjectEntry = entry;
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		selectedProjectEntry = null;
		super.cancelPressed();
	}

	/**
	 * The entry chosen with OK, or null when the dialog was cancelled or closed.
	 */
	public ProjectEntry getSelectedProjectEntry() {
		return selectedProjectEntry;
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	private static String messageSuffix(Exception e) {
		Throwable cause = e;
		while (cause.getCause() != null && cause.getMessage() == null) {
			cause = cause.getCause();
		}
		return cause.getMessage() != null ? ": " + cause.getMessage() : "";
	}
}
