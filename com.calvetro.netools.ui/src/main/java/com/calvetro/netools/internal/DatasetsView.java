/*
 * Shows the active project's datasets as a five-column tree, with each dataset's DT files as its
 * children, and lets the user add or delete datasets from a context menu. The injected
 * "active_project", the refresh call and the ADDED events all lead to updateUI. On the UI thread,
 * updateUI loads the datasets under the progress service and resets the tree input. UPDATED events
 * only repaint the changed row, and a removal resets the input directly. Selecting a row publishes
 * its dataset as "selected_dataset" in the application context: the dataset itself, a file's
 * parent dataset, or null. Until createPartControl builds the tree, updates return without effect.
 */
package com.calvetro.netools.internal;

import com.calvetro.commons.SharedImages;
import com.calvetro.netools.projects.DTFile;
import com.calvetro.netools.projects.Dataset;
import com.calvetro.netools.projects.IDataTable;
import com.calvetro.netools.projects.Project;
import com.calvetro.netools.ui.IDatasetViewer;
import com.calvetro.netools.ui.dialogs.NewDatasetDialog;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasetsView implements IDatasetViewer {
	private static final Logger logger = LoggerFactory.getLogger(DatasetsView.class);

	/**
	 * Set by injection and possibly null; updateUI and the context menu actions read it.
	 */
	Project activeProject;

	private TreeViewer treeViewer;
	
	@Inject
	IProgressService progressService;
	
	@Inject
	UISynchronize sync;
	Form form;
	MApplication app;

	/**
	 * Registers this instance under IDatasetViewer in the application context, then builds a form
	 * whose single section holds the tree. The tree is created with the section as its parent and
	 * then becomes the section's client. The "{}" in the first title is literal text, since
	 * form.setText does no formatting; updateUI replaces it.
	 */
	@PostConstruct
	public void createPartControl(Composite parent, MApplication app) {
		this.app = app;
		app.getContext().set(IDatasetViewer.class, this);

		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		// The toolkit's colours are released with the part's widgets.
		parent.addDisposeListener(e -> toolkit.dispose());
		form = toolkit.createForm(parent);
		form.setText("Project - {}");
		form.getBody().setLayout(new FillLayout());

		Section section = toolkit.createSection(form.getBody(), Section.DESCRIPTION | Section.TITLE_BAR);
		section.setText("Project Datasets");
		section.setDescription("Add, remove and manage datasets");
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createTreeViewer(section);
		section.setClient(treeViewer.getTree());
	}

	/**
	 * Builds the viewer and its columns, a two-level content provider, logging listeners and a
	 * context menu that is rebuilt on each request.
	 */
	private void createTreeViewer(Composite parent) {
		treeViewer = new TreeViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.MULTI);
		createColumns(parent, treeViewer);

		// The input must be a List, because getElements casts it. Top-level rows are the list's
		// items. A Dataset shows an expander only when it has at least one DT file, and getParent
		// maps a file back to its dataset.
		treeViewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return ((List<?>) inputElement).toArray();
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof Dataset) {
					return ((Dataset) parentElement).getDTFiles().toArray();
				}
				return new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				if (element instanceof DTFile) {
					return ((DTFile) element).getDataset();
				}
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				if (element instanceof Dataset && !((Dataset) element).getDTFiles().isEmpty()) {
					return true;
				}
				return false;
			}
		});


		Tree tree = treeViewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		// Every selection change is forwarded to setSelection, which publishes the selected
		// dataset.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				logger.debug("Selection changed: {}", event.getSelection().toString());
				setSelection(event.getSelection());
			}
		});
		treeViewer.addTreeListener(new ITreeViewerListener() {
			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				logger.debug("Tree collapsed: {}", event.getElement().toString());
			}
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				logger.debug("Tree expanded: {}", event.getElement().toString());
			}
		});

		// A single MenuManager serves the tree. contextMenuHandler clears and refills it each time
		// the menu is requested, so the menu's enablement follows the current selection and
		// project.
		MenuManager menuManager = new MenuManager();
		Menu menu = menuManager.createContextMenu(tree);
		tree.setMenu(menu);
		tree.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				contextMenuHandler(menuManager);
			}
		});


		// Double-clicking only logs the element.
		treeViewer.addDoubleClickListener(event -> {
			IStructuredSelection selection = treeViewer.getStructuredSelection();
			Object selectedElement = selection.getFirstElement();
			if (selectedElement instanceof Dataset) {
				logger.debug("Double-clicked on Dataset: {}", ((Dataset) selectedElement).getDatasetName());
			} else if (selectedElement instanceof DTFile) {
				logger.debug("Double-clicked on DTFile: {}", ((DTFile) selectedElement).getFileName());
			}
		});

		// If a project was injected before the tree existed, a load is queued now.
		if (activeProject != null) {
			updateUI();
		}
	}

	/**
	 * Uses only the first selected element, even in a multi-selection, and a DT file stands for
	 * its dataset. "selected_dataset" is set on every change, to null when nothing or a row of
	 * another kind is selected, so anything injecting that name also sees deselection.
	 */
	protected void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
			Dataset selectedDataset = null;
			if (selectedElement instanceof DTFile) {
				selectedDataset = ((DTFile) selectedElement).getDataset();
			}
			if (selectedElement instanceof Dataset) {
				selectedDataset = (Dataset) selectedElement;
			}
			if (selectedDataset != null) {
				logger.debug("Selected dataset: {}", selectedDataset.getDatasetName());
			}
			app.getContext().set("selected_dataset", selectedDataset);
			form.layout();
		}
	}

	/**
	 * Rebuilds the menu for the current selection. Add Dataset is enabled whenever a project is
	 * active; Delete is enabled only when the first selected row is a dataset. The selection is
	 * read once here, so Delete acts on the element that was selected when the menu opened.
	 */
	protected void contextMenuHandler(MenuManager menuManager) {
		menuManager.removeAll();
		Object selectedElement = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
		
		Action addDatasetAction = new Action("Add Dataset") {
			@Override
			public void run() {
				Project project = activeProject;
				NewDatasetDialog dialog = new NewDatasetDialog(treeViewer.getTree().getShell(), project);
				// Cancelling the dialog leaves the project unchanged.
				if (dialog.open() != Window.OK) {
					return;
				}
				// The dataset joins the project first, since the upload reads its project.
				Dataset dataset = new Dataset(dialog.getDatasetName(), dialog.getDatasetType());
				project.addDataset(dataset);
				try {
					// Calling run with fork true and cancelable false runs the upload off the UI
					// thread and blocks this action until it ends. A false result from
					// uploadDataset becomes an InvocationTargetException, so it reaches the same
					// error dialog as a thrown failure.
					progressService.run(true, false, monitor -> {
						monitor.beginTask("Uploading dataset " + dataset.getDatasetName(), IProgressMonitor.UNKNOWN);
						boolean submitted = project.getProjectManager().uploadDataset(dataset, dialog.getCsvFile(),
								dialog.getCsvSeparator(), dialog.getSelectedSampleNameClm(), monitor);
						monitor.done();
						if (!submitted) {
							// This exception has a null cause, so the fallback below uses the
							// exception itself, and the dialog shows this message.
							throw new InvocationTargetException(null, "The dataset could not be submitted for processing");
						}
					});
				} catch (InvocationTargetException | InterruptedException e) {
					logger.error("Failed to upload dataset {}", dataset.getDatasetName(), e);
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					MessageDialog.openError(treeViewer.getTree().getShell(), "Add Dataset",
							"Failed to upload dataset " + dataset.getDatasetName() + ": " + cause.getMessage());
				}
			}
		};
		addDatasetAction.setImageDescriptor(SharedImages.ADD_ITEM_DESC);
		addDatasetAction.setToolTipText("Add a new dataset to the project");
		addDatasetAction.setEnabled(activeProject != null);
		menuManager.add(addDatasetAction);
		Action deleteAction = new Action("Delete") {
			@Override
			public void run() {
				Project project = activeProject;
				// The cast relies on Delete being enabled only when the captured element is a
				// Dataset.
				Dataset dataset = (Dataset) selectedElement;
				if (!MessageDialog.openConfirm(treeViewer.getTree().getShell(), "Delete Dataset",
						"Are you sure you want to delete the dataset " + dataset.getDatasetName() + " ?")) {
					return;
				}
				try {
					// Removal and save run in one forked job; if removeDataset throws, the save is
					// skipped and the error dialog shows the cause.
					progressService.run(true, false, monitor -> {
						monitor.beginTask("Deleting dataset " + dataset.getDatasetName(), IProgressMonitor.UNKNOWN);
						project.removeDataset(dataset, monitor);
						project.getProjectManager().saveProject(project, monitor);
						monitor.done();
					});
				} catch (InvocationTargetException | InterruptedException e) {
					logger.error("Failed to delete dataset {}", dataset.getDatasetName(), e);
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					MessageDialog.openError(treeViewer.getTree().getShell(), "Delete Dataset",
							"Failed to delete dataset " + dataset.getDatasetName() + ": " + cause.getMessage());
				}
			}
		};
		deleteAction.setImageDescriptor(SharedImages.REMOVE_ITEM_DESC);
		deleteAction.setToolTipText("Delete selected item");
		// Only a dataset row can be deleted.
		deleteAction.setEnabled(activeProject != null && selectedElement instanceof Dataset);
		menuManager.add(deleteAction);
	}

	/**
	 * Creates five columns, with titles and initial widths taken from arrays that share indices.
	 * Name and Type show text for datasets and files. Status, Samples and Variables read
	 * IDataTable, so a row implementing it gets values, and any other row shows "-" or no icon.
	 */
	private void createColumns(Composite parent, TreeViewer viewer) {
		String[] titles = { "Name", "Type/Description", "Status", "Samples", "Variables" };
		int[] bounds = { 200, 200, 50, 100, 100 };

		// Name column with dataset/file names and icons
		TreeViewerColumn col = createTreeViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Dataset) {
					return ((Dataset) element).getDatasetName();
				} else if (element instanceof DTFile) {
					return ((DTFile) element).getFileName();
				}
				return super.getText(element);
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof Dataset) {
					return SharedImages.PROJECT;
				} else if (element instanceof DTFile) {
					return SharedImages.TABLE;
				}
				return null;
			}
		});

		// Type/Description column
		col = createTreeViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Dataset) {
					return ((Dataset) element).getDatasetType().toString();
				} else if (element instanceof DTFile) {
					return ((DTFile) element).getDescription();
				}
				return super.getText(element);
			}
		});

		// Status column with icon only
		col = createTreeViewerColumn(titles[2], bounds[2], 2);
		col.getColumn().setAlignment(SWT.CENTER);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Empty text leaves only the status image in this column.
				return "";
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof IDataTable) {
					return ViewUtils.getExecStatusImage(((IDataTable) element).getExecStatus());
				}
				return null;
			}
		});

		// Samples count column
		col = createTreeViewerColumn(titles[3], bounds[3], 3);
		col.getColumn().setAlignment(SWT.CENTER);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IDataTable) {
					return String.valueOf(((IDataTable) element).getNumberOfSamples());
				}
				return "-";
			}
		});

		// Variables count column
		col = createTreeViewerColumn(titles[4], bounds[4], 4);
		col.getColumn().setAlignment(SWT.CENTER);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IDataTable) {
					return String.valueOf(((IDataTable) element).getNumberOfVariables());
				}
				return "-";
			}
		});
	}

	/**
	 * Each column can be resized and moved by the user; moving a column changes only the order in
	 * which columns are displayed.
	 */
	private TreeViewerColumn createTreeViewerColumn(String title, int bound, int colNumber) {
		final TreeViewerColumn viewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		final TreeColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		return viewerColumn;
	}

	/**
	 * Injection calls this again whenever "active_project" changes; a null or missing project
	 * (Optional) shows the empty state.
	 */
	@Inject
	void setActiveProject(@Optional @Named("active_project") Project activeProject) {
		this.activeProject = activeProject;
		updateUI();
	}

	/**
	 * Any thread may call this, since all of its work is queued onto the UI thread. Inside,
	 * getDatasets is called first under the progress service, in a forked job, and then again on
	 * the UI thread to supply the tree input. An exception from the first call is printed, and the
	 * tree is still reset.
	 */
	private void updateUI() {
		sync.asyncExec(() -> {
			// Returns if the tree has not been built yet or has been disposed.
			if (treeViewer == null || treeViewer.getControl().isDisposed()) {
				return;
			}
			
			if (activeProject != null) {
				try {
					progressService.run(true, false, monitor -> {
						monitor.beginTask("Loading Datasets...", IProgressMonitor.UNKNOWN);
						activeProject.getDatasets();
						monitor.done();
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				form.setText("Project - " + activeProject.getProjectName());
				treeViewer.setInput(activeProject.getDatasets());
			} else {
				form.setText("No active project");
				treeViewer.setInput(null);
			}
		});
	}

	/**
	 * ADDED events for datasets and DT files trigger a full reload. EventTopic delivers on the
	 * thread that posted the event, which is why updateUI queues its work.
	 */
	@Inject
	@Optional
	void subscribeDatasetAdded(@EventTopic("DATASET/ADDED") Dataset dataset) {
		logger.debug("DatasetView :  Dataset added: {}", dataset.getDatasetName());
		updateUI();

	}

	@Inject
	@Optional
	void subscribeDTFileAdded(@EventTopic("DTFILE/ADDED") DTFile file) {
		logger.debug("DatasetView :  DTFile added: {}", file.getFileName());
		updateUI();
	}
	
	/**
	 * An UPDATED event repaints only that element's row. The disposed check runs on the event's
	 * thread, and the repaint is queued to the UI thread.
	 */
	@Inject
	@Optional
	void subscribeItemUpdated(@EventTopic("DTFILE/UPDATED") DTFile file) {
		logger.debug("DatasetView :  DTFile updated: {}", file.getFileName());
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			return;
		}
		sync.asyncExec(() -> treeViewer.update(file, null));
	}
	
	/**
	 * Shares its name with the DTFILE overload; the parameter type and the topic tell the two
	 * apart.
	 */
	@Inject
	@Optional
	void subscribeItemUpdated(@EventTopic("DATASET/UPDATED") Dataset dataset) {
		logger.debug("DatasetView :  Dataset updated: {}", dataset.getDatasetName());
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			return;
		}
		sync.asyncExec(() -> treeViewer.update(dataset, null));
	}

	/**
	 * UIEventTopic delivers on the UI thread, so the tree input is reset here directly, without
	 * asyncExec.
	 */
	@Inject
	@Optional
	void subscribeItemDeleted(@UIEventTopic("DATASET/REMOVED") Dataset dataset) {
		logger.debug("DatasetView :  Dataset removed: {}", dataset.getDatasetName());
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			return;
		}
		treeViewer.setInput(activeProject.getDatasets());
	}

	/**
	 * Part of the IDatasetViewer contract; queues the same full reload as a project change.
	 */
	@Override
	public void refreshDatasetView() {
		logger.debug("DatasetView :  Refreshing view");
		updateUI();		
	}

}
