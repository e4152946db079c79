/*
 * An Eclipse 4 part that shows the variables of one dataset in a table and lets the user edit one
 * variable at a time. The injected active project and selected dataset, and DATASET/UPDATED
 * events, set the current dataset and trigger updateUI. updateUI refills the shared variables list
 * and clears the edit group. Selecting a row builds edit controls whose listeners write straight
 * into that Variable object, and the row is redrawn once the selection moves away. updateUI does
 * nothing until createPartControl has created detailsForm.
 */
package com.calvetro.netools.internal;

import com.calvetro.commons.SharedImages;
import com.calvetro.netools.IVariablesView;
import com.calvetro.netools.projects.Dataset;
import com.calvetro.netools.projects.DatasetType;
import com.calvetro.netools.projects.Distribution;
import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.Project;
import com.calvetro.netools.projects.Variable;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * createPartControl publishes the instance in the application context under IVariablesView, so
 * other code can find it there.
 */
public class VariablesView implements IVariablesView {

	public static final Logger logger = LoggerFactory.getLogger(VariablesView.class);

	FormToolkit toolkit;
	Form detailsForm;
	Composite mainBody;
	ScrolledComposite scrolledComposite;
	/**
	 * Null means no dataset is shown; updateVariables then empties the table.
	 */
	Dataset selected_dataset;
	Project activeProject;
	IProjectsManager projectsManager;

	@Inject
	IProgressService progressService;

	@Inject
	UISynchronize sync;

	/**
	 * Switching project clears the dataset, because the old dataset belongs to the previous
	 * project. The refresh is posted through UISynchronize so that widget access runs on the UI
	 * thread, and both fields are set before it is posted.
	 */
	@Inject
	@Optional
	public void setActiveProject(@Named(value = "active_project") Project activeProject) {
		this.activeProject = activeProject;
		this.selected_dataset = null;
		sync.asyncExec(() -> updateUI());
	}

	@Inject
	@Optional
	public void setSelectedDataset(@Named(value = "selected_dataset") Dataset selected_dataset) {
		this.selected_dataset = selected_dataset;
		sync.asyncExec(() -> updateUI());
	}

	@Inject
	@Optional
	void subscribeItemUpdated(@UIEventTopic("DATASET/UPDATED") Dataset dataset) {
		// Only an update whose ID equals the shown dataset's ID is applied. The received object
		// replaces the held one, so the table lists the new object's variables; with no dataset
		// selected, every event is ignored.
		if (selected_dataset != null && dataset.getDatasetID().equals(selected_dataset.getDatasetID())) {
			selected_dataset = dataset;
			updateUI();
		}
	}

	/**
	 * This guard covers both calls that arrive before createPartControl has built the form and
	 * calls that arrive after the part is disposed.
	 */
	private void updateUI() {
		if (detailsForm == null || detailsForm.isDisposed()) {
			return;
		}

		// Update the UI components with the selected dataset
		logger.debug("Updating UI for Variables View");

		updateVariables();
	}

	// Variables Section
	Composite variablesComposite;
	Composite variablesCompositeBody;
	TableViewer tableViewer;
	/**
	 * A single list instance serves as the table input for the part's whole life. updateVariables
	 * changes its contents in place and then sets it as the input again.
	 */
	List<Variable> variables = new ArrayList<>();
	Group variableEditGroup;

	/**
	 * Any earlier body is disposed first, so the section can be rebuilt without stacking
	 * duplicates. The body's three equal columns give two to the table and one to the edit group.
	 */
	private void renderVariablesSection() {
		if (variablesCompositeBody != null && !variablesCompositeBody.isDisposed()) {
			variablesCompositeBody.dispose();
		}
		variablesCompositeBody = toolkit.createComposite(variablesComposite);
		variablesCompositeBody.setLayout(new GridLayout(3, true));
		variablesCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// SWT.MULTI allows several rows to be selected, but handleSelectionChange acts only on the
		// first selected element.
		tableViewer = new TableViewer(variablesCompositeBody,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		createColumns();

		tableViewer.setInput(variables);

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChange((IStructuredSelection) event.getSelection());
			}
		});

		// The layout is requested before the edit group is added. The group's first real layout
		// happens later, when editors are created.
		variablesComposite.layout(true, true);

		variableEditGroup = new Group(variablesCompositeBody, SWT.NONE);
		variableEditGroup.setLayout(new GridLayout(2, false));
		variableEditGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		variableEditGroup.setText("Edit Selected Variable");

	}

	/**
	 * titles and bounds are read by matching index, and the bounds are initial widths in pixels.
	 * Each label provider casts its element to Variable, which holds because the input only ever
	 * contains Variables from the dataset.
	 */
	private void createColumns() {
		String[] titles = { "ID", "Name", "Type", "Distribution", "Missing Data", "Selected" };
		int[] bounds = { 100, 200, 150, 150, 100, 100 };

		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable p = (Variable) element;
				return p.getId();
			}
		});

		col = createTableViewerColumn(titles[1], bounds[1]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable p = (Variable) element;
				return p.getName();
			}
		});

		col = createTableViewerColumn(titles[2], bounds[2]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable p = (Variable) element;
				return p.getVariableType().getKey();
			}
		});

		col = createTableViewerColumn(titles[3], bounds[3]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable p = (Variable) element;
				return p.getDistribution().getValue();
			}
		});

		col = createTableViewerColumn(titles[4], bounds[4]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable p = (Variable) element;
				return p.isHasMissingData() ? "Yes" : "No";
			}
		});

		col = createTableViewerColumn(titles[5], bounds[5]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable p = (Variable) element;
				return p.isSelected() ? "Yes" : "No";
			}
		});

	}

	/**
	 * Columns appear in creation order. Because they are movable, the user can rearrange them
	 * without changing the index each column was created with.
	 */
	private TableViewerColumn createTableViewerColumn(String title, int bound) {
		TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		return viewerColumn;
	}

	/**
	 * currentSelectedVariable is reset together with the list. Otherwise a row holding the same
	 * object as before would match the identity check in handleSelectionChange, and no editors
	 * would be built for it.
	 */
	private void updateVariables() {
		if (selected_dataset != null) {
			variables.clear();
			currentSelectedVariable = null;
			variables.addAll(selected_dataset.getVariables());
		} else {
			variables.clear();
			currentSelectedVariable = null;
		}
		// Setting the input again makes the viewer reread the list, which was changed in place.
		tableViewer.setInput(variables);

		// Editors for a variable that may no longer be listed are removed. The group keeps its
		// last title.
		for (Control child : variableEditGroup.getChildren()) {
			child.dispose();
		}

		variablesComposite.layout(true, true);

	}

	Variable currentSelectedVariable;

	private void handleSelectionChange(IStructuredSelection selection) {
		if (selection.isEmpty()) {
			variableEditGroup.setText("Edit Selected Variable");
			// The edited row is redrawn and its editors are removed, as when another row is
			// selected.
			if (currentSelectedVariable != null) {
				tableViewer.refresh(currentSelectedVariable);
			}
			for (Control child : variableEditGroup.getChildren()) {
				child.dispose();
			}

			currentSelectedVariable = null;
			return;
		}

		// With SWT.MULTI, a selection of several rows takes its first element, so the editors
		// follow the first selected row.
		Variable selectedVariable = (Variable) selection.getFirstElement();

		// The check uses identity, not equals. If the first element is still the same object, the
		// existing editors and any text being typed stay in place.
		if (selectedVariable == currentSelectedVariable) {
			return;
		}

		if (currentSelectedVariable != null) {
			// Edits go into the model without refreshing the row. The previous row is redrawn
			// here, so a variable's new values appear in the table only after another row is
			// selected or the selection is cleared.
			tableViewer.refresh(currentSelectedVariable);
		}

		// The new variable is recorded before editors are built, so the next change of selection
		// refreshes this row.
		currentSelectedVariable = selectedVariable;

		for (Control child : variableEditGroup.getChildren()) {
			child.dispose();
		}

		if (currentSelectedVariable != null) {
			createEditVariableComposite(variableEditGroup, selectedVariable);
		}

		// A full layout is needed so that the newly created editor widgets get sizes and
		// positions.
		variablesComposite.layout(true, true);
	}

	// This allows the user to edit or unselect an item from the table.
	private void createEditVariableComposite(Group variableGroup, Variable selectedVariable) {

		// The title holds the name at creation time and does not follow later edits in the name
		// field.
		variableGroup.setText("Edit : " + selectedVariable.getName());

		toolkit.createLabel(variableGroup, "ID:");
		Text idText = toolkit.createText(variableGroup, selectedVariable.getId(), SWT.READ_ONLY | SWT.BORDER);
		idText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The ID is shown but cannot be changed; disabling the field also blocks selecting or
		// copying its text.
		idText.setEnabled(false);

		toolkit.createLabel(variableGroup, "Name:");
		Text nameText = toolkit.createText(variableGroup, selectedVariable.getName(), SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// SWT.Modify fires on every keystroke, so the model's name changes character by character.
		// The table shows it only after the row is refreshed.
		nameText.addListener(SWT.Modify, e -> {
			selectedVariable.setName(nameText.getText());
		});

		toolkit.createLabel(variableGroup, "Distribution:");
		Combo distCombo = new Combo(variableGroup, SWT.READ_ONLY | SWT.DROP_DOWN);
		// The items follow the enum's declaration order, and each is shown by getValue.
		distCombo.setItems(Arrays.stream(Distribution.values()).map(Distribution::getValue).toArray(String[]::new));
		distCombo.setText(selectedVariable.getDistribution().getValue());
		distCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		distCombo.addListener(SWT.Selection, e -> {
			// The chosen text is upper-cased and passed to valueOf. Each displayed value, once
			// upper-cased, must equal its constant's name, or valueOf throws
			// IllegalArgumentException.
			selectedVariable.setDistribution(Distribution.valueOf(distCombo.getText().toUpperCase()));
		});

		// The distribution can be changed only for these four dataset types. For any other type
		// the combo still shows the current value but is disabled.
		if (selectedVariable.getDataType() == DatasetType.EXPERIMENT || //
				selectedVariable.getDataType() == DatasetType.GENERAL || //
				selectedVariable.getDataType() == DatasetType.OUTCOME || //
				selectedVariable.getDataType() == DatasetType.COVARIATE) {
			distCombo.setEnabled(true);
		} else {
			distCombo.setEnabled(false);
		}

		toolkit.createLabel(variableGroup, "Has Missing Data:");
		Button missingDataCheckbox = toolkit.createButton(variableGroup, "", SWT.CHECK);
		// This field is display only; missing data is reported from the model and cannot be edited
		// here.
		missingDataCheckbox.setEnabled(false);
		missingDataCheckbox.setSelection(selectedVariable.isHasMissingData());

		toolkit.createLabel(variableGroup, "Selected:");
		Button selectedCheckbox = toolkit.createButton(variableGroup, "", SWT.CHECK);
		selectedCheckbox.setSelection(selectedVariable.isSelected());
		// Toggling the box writes straight to the model. The Selected column shows the change once
		// the row is refreshed.
		selectedCheckbox.addListener(SWT.Selection, e -> {
			selectedVariable.setSelected(selectedCheckbox.getSelection());
		});

		FormText formText = toolkit.createFormText(variableGroup, true);
		formText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		String formHelpText = getFormHelpText(selectedVariable);
		// Tags are parsed and URLs are not expanded. The text is built once, when the editors are
		// created, so choosing a new distribution does not update it until the variable is
		// selected again.
		formText.setText(formHelpText, true, false);

	}

	/**
	 * The form markup always holds the type and distribution lines. A type paragraph is added only
	 * for DISCRETE or CONTINUOUS, and a distribution paragraph only for the constants listed; for
	 * example, CONTINUOUS with GAMMA adds both paragraphs.
	 */
	private String getFormHelpText(Variable selectedVariable) {
		StringBuilder helpText = new StringBuilder();
		helpText.append("<form>");
		helpText.append("<p><b>Variable Type:</b> ").append(selectedVariable.getVariableType().getKey())
				.append("</p>");
		helpText.append("<p><b>Distribution:</b> ").append(selectedVariable.getDistribution().getValue())
				.append("</p>");
		helpText.append("<p><b>Description:</b></p>");

		// Variable types other than DISCRETE and CONTINUOUS fall to default and add no paragraph.
		switch (selectedVariable.getVariableType()) {
		case DISCRETE:
			helpText.append(
					"<p>Discrete variables are countable in a finite amount of time. Examples include the number of students in a class, the number of cars in a parking lot, etc.</p>");
			break;
		case CONTINUOUS:
			helpText.append(
					"<p>Continuous variables are measurable and can take any value within a range. Examples include height, weight, temperature, etc.</p>");
			break;
		default:
			break;
		}

		switch (selectedVariable.getDistribution()) {
		case BINOMIAL:
			helpText.append(
					"<p>Binomial distribution is a discrete probability distribution of the number of successes in a sequence of n independent experiments, each asking a yes-no question.</p>");
			break;
		case GAMMA:
			helpText.append(
					"<p>Gamma distribution is a two-parameter family of continuous probability distributions. It is used to model waiting times.</p>");
			break;
		case LOGNORMAL:
			helpText.append(
					"<p>Log-Normal distribution is a continuous probability distribution of a random variable whose logarithm is normally distributed.</p>");
			break;
		case MULTINOMIAL:
			helpText.append(
					"<p>Multinomial distribution is a generalization of the binomial distribution. It describes outcomes of multi-nomial scenarios unlike binomial which describes binary scenarios.</p>");
			break;
		case NB:
			helpText.append(
					"<p>Negative Binomial distribution is a discrete probability distribution of the number of successes in a sequence of independent and identically distributed Bernoulli trials before a specified number of failures occurs.</p>");
			break;
		case NOMINAL:
			helpText.append(
					"<p>Nominal distribution is a type of data that is used to label variables without providing any quantitative value.</p>");
			break;
		case NORMAL:
			helpText.append(
					"<p>Normal distribution is a continuous probability distribution that is symmetrical on both sides of the mean, so the right side of the center is a mirror image of the left side.</p>");
			break;
		case POISSON:
			helpText.append(
					"<p>Poisson distribution is a discrete frequency distribution that gives the probability of a number of independent events occurring in a fixed time.</p>");
			break;
		case ZINB:
			helpText.append(
					"<p>Zero Inflated Negative Binomial distribution is used for count data that has an excess of zero counts.</p>");
			break;
		default:
			break;
		}

		// The closing tag matches the opening form element that FormText expects when tags are
		// parsed.
		helpText.append("</form>");
		return helpText.toString();
	}

	/**
	 * The widget tree runs form, then scrolled composite, then mainBody, then the filter and
	 * variables sections. renderVariablesSection must run after variablesComposite exists, and
	 * detailsForm is set before it, so injected updates are shown from then on.
	 */
	@PostConstruct
	public void createPartControl(Composite parent, MApplication app, IProjectsManager projectsManager) {
		app.getContext().set(IVariablesView.class, this);
		this.projectsManager = projectsManager;
		toolkit = new FormToolkit(parent.getDisplay());
		// The toolkit's colours are released with the part's widgets.
		parent.addDisposeListener(e -> toolkit.dispose());
		detailsForm = toolkit.createForm(parent);
		detailsForm.setText("Variables View");
		detailsForm.getBody().setLayout(new FillLayout());
		toolkit.decorateFormHeading(detailsForm);

		// The scroll settings are applied here and again after the content is set.
		scrolledComposite = new ScrolledComposite(detailsForm.getBody(), SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(true);

		mainBody = toolkit.createComposite(scrolledComposite);
		mainBody.setLayout(new GridLayout(1, false));

		// filter section
		Section filterSection = toolkit.createSection(mainBody, Section.TITLE_BAR);
		filterSection.setText("Filter Variables");
		filterSection.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Composite filterComposite = toolkit.createComposite(filterSection);
		filterComposite.setLayout(new GridLayout(4, false));

		// The empty label with a 150 pixel width hint fills the first of four columns. The search
		// text spans two columns and the button takes the fourth.
		Label searchLabel = toolkit.createLabel(filterComposite, "");
		GridData labelData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		labelData.widthHint = 150;
		searchLabel.setLayoutData(labelData);
		Text searchText = toolkit.createText(filterComposite, "", SWT.BORDER);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button searchButton = toolkit.createButton(filterComposite, "Search", SWT.PUSH);
		searchButton.setImage(SharedImages.SEARCH);
		searchButton.addListener(SWT.Selection, e -> {
			// An empty text removes the filter and shows every variable again.
			String search = searchText.getText().trim().toLowerCase();
			// Existing filters are cleared before one is added, so repeated searches replace each
			// other instead of stacking.
			tableViewer.resetFilters();
			if (!search.isEmpty()) {
				tableViewer.addFilter(new ViewerFilter() {
					@Override
					public boolean select(Viewer viewer, Object parentElement, Object element) {
						Variable v = (Variable) element;
						// String.valueOf turns a null ID or name into the text "null" rather than
						// failing. The search text is lower-cased once, so "AGE" matches a
						// variable named "Age_Group".
						return String.valueOf(v.getId()).toLowerCase().contains(search)
								|| String.valueOf(v.getName()).toLowerCase().contains(search);
					}
				});
			}
		});
		// The section shows filterComposite as its client, so the search controls must be created
		// before this call.
		filterSection.setClient(filterComposite);

		// variables section
		Section variablesSection = toolkit.createSection(mainBody, Section.TITLE_BAR);
		variablesSection.setText("Variables");
		variablesSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		variablesComposite = toolkit.createComposite(variablesSection);
		variablesComposite.setLayout(new GridLayout(1, false));
		renderVariablesSection();
		variablesSection.setClient(variablesComposite);

		// The minimum size is measured from the finished content. When the part is smaller than
		// this, scroll bars let the user reach the hidden area.
		scrolledComposite.setMinSize(mainBody.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.setContent(mainBody);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(true);

	}

}
