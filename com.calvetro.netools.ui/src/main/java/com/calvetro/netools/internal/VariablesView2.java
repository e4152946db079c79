/*
 * An Eclipse e4 part that lists the variables of the selected dataset in a table and lets the user
 * edit the chosen variable beside it. createPartControl builds the scrolled form once, registers
 * the part in the application context and calls renderVariablesSection for the table and edit
 * group. The injected setters store the new project or dataset and post updateUI to the UI thread,
 * which refills the shared variables list and clears the editor. A row selection goes to
 * handleSelectionChange, which rebuilds the edit controls; those controls write straight into the
 * Variable, and its row is redrawn when the selection moves away.
 */
package com.calvetro.netools.internal;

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
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariablesView2 implements IVariablesView {
	
	public static final Logger logger = LoggerFactory.getLogger(VariablesView2.class);
	
	FormToolkit toolkit;
	ScrolledForm detailsForm;
	/**
	 * Null means no dataset, which leaves the table empty; setActiveProject resets it to null so a
	 * dataset from the previous project is not shown.
	 */
	Dataset selected_dataset;
	Project activeProject;
	IProjectsManager projectsManager;
	
	@Inject IProgressService progressService;
	@Inject UISynchronize sync;
	
	/**
	 * The same list instance is the viewer input; updateVariables clears and refills it in place
	 * rather than replacing it.
	 */
	List<Variable> variables = new ArrayList<>();
	
	Composite variablesComposite;
	Composite variablesCompositeBody;
	TableViewer tableViewer;
	Group variableEditGroup;
	
	/**
	 * Variable whose editors are shown, or null when there are none; used to skip rebuilding on
	 * reselection and to redraw its row once the selection leaves it.
	 */
	Variable currentSelectedVariable;

    @Inject
    @Optional
    public void setActiveProject(@Named("active_project") Project project) {
        activeProject = project;
        selected_dataset = null;
        sync.asyncExec(() -> updateUI());
    }
    
    @Inject
	@Optional
	public void setSelectedDataset(@Named("selected_dataset") Dataset dataset) {
		selected_dataset = dataset;
	    sync.asyncExec(() -> updateUI());
	}

	/**
	 * The form is null before createPartControl has run and disposed after the part closes, and a
	 * posted runnable may arrive in either state.
	 */
	private void updateUI() {
		if(detailsForm == null || detailsForm.isDisposed()) {
			return;
		}

		logger.debug("Updating UI for Variables View");
		updateVariables();
	}
	
	/**
	 * Any earlier body is disposed first, so this method can rebuild the section. The body's three
	 * equal-width grid columns give two to the table and the third to the edit group.
	 */
	private void renderVariablesSection() {
		
		if(variablesCompositeBody != null && !variablesCompositeBody.isDisposed()) variablesCompositeBody.dispose();
		
		variablesCompositeBody = toolkit.createComposite(variablesComposite);
		variablesCompositeBody.setLayout(new GridLayout(3, true));
		variablesCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// SWT.MULTI allows several rows to be selected, but handleSelectionChange edits only the
		// first selected element.
		tableViewer = new TableViewer(variablesCompositeBody, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// Create columns
		createColumns();

		// Set the content
		tableViewer.setInput(variables);
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				
				handleSelectionChange((IStructuredSelection) event.getSelection());
				
			}
		});
		
		variablesComposite.layout(true, true);
		
		// The group fills the third grid cell, and its children are replaced on every selection
		// change.
		variableEditGroup = new Group(variablesCompositeBody, SWT.NONE);
		variableEditGroup.setLayout(new GridLayout(2, false));
		variableEditGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		variableEditGroup.setText("Edit Selected Variable");
		
	}
	
	private void createColumns() {

		// Titles and bounds are matched by index, and each bound is the column's initial width in
		// pixels.
		String[] titles = { "ID", "Name", "Type", "Distribution", "Missing Data", "Selected" };
		int[] bounds = { 100, 200, 150, 150, 100, 100 };

		// ID column
		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable var = (Variable) element;
				return var.getId();
			}
		});

		// Name column
		col = createTableViewerColumn(titles[1], bounds[1]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable var = (Variable) element;
				return var.getName();
			}
		});

		// Variable Type column
		col = createTableViewerColumn(titles[2], bounds[2]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable var = (Variable) element;
				return var.getVariableType().getKey();
			}
		});

		// Distribution column
		col = createTableViewerColumn(titles[3], bounds[3]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable var = (Variable) element;
				return var.getDistribution().getValue();
			}
		});

		// Missing Data column
		col = createTableViewerColumn(titles[4], bounds[4]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable var = (Variable) element;
				return var.isHasMissingData() ? "Yes" : "No";
			}
		});

		// Selected column
		col = createTableViewerColumn(titles[5], bounds[5]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Variable var = (Variable) element;
				return var.isSelected() ? "Yes" : "No";
			}
		});
	}
	
	/**
	 * Columns are appended in call order, so the order of calls in createColumns sets the order of
	 * the columns; users can still resize and move them.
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
	 * Both branches clear the list and the current selection, so the editor never refers to a
	 * variable from a previous dataset.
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

		// Setting the same list again makes the viewer re-read it after the in-place change.
		tableViewer.setInput(variables);

		// Clear the edit group
		for (Control child : variableEditGroup.getChildren()) {
			child.dispose();
		}

		variablesComposite.layout(true, true);
	}
	
	/**
	 * Three cases: an empty selection clears the editor, reselecting the current variable does
	 * nothing, and a new variable gets fresh editors.
	 */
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
		
		Variable selectedVariable = (Variable) selection.getFirstElement();
		
		
		// This is an identity check, so clicking the row being edited keeps its editors and any
		// text being typed instead of rebuilding them.
		if (selectedVariable == currentSelectedVariable) {
			return;
		}

		// The editors change the Variable without refreshing the table, so the previous row shows
		// the new values only once it is refreshed here.
		if(currentSelectedVariable != null) {
			tableViewer.refresh(currentSelectedVariable); // show edits made to the previous variable
		}
		
		currentSelectedVariable = selectedVariable;
		
		// Remove the previous edit composite
		for (Control child : variableEditGroup.getChildren()) {
            child.dispose();
		}
		
		if(currentSelectedVariable != null) {
			createEditVariableComposite(variableEditGroup, selectedVariable);
		}
		
		// The group's children have changed, so the whole tree is laid out again to size the new
		// editors.
		variablesComposite.layout(true, true);
	}
	
	/**
	 * Label and control pairs fill the group's two-column grid. Each listener writes to the
	 * variable at once and there is no separate save step.
	 */
	private void createEditVariableComposite(Group variableGroup, Variable variable) {
		
        // The title keeps the name as it was when the editor was built; typing in the name field
        // does not update it.
        variableGroup.setText("Edit : " +variable.getName());
        
        	        
        toolkit.createLabel(variableGroup, "ID:");
        Text idText = toolkit.createText(variableGroup, variable.getId(), SWT.BORDER | SWT.READ_ONLY);
        idText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        idText.setEnabled(false);

        toolkit.createLabel(variableGroup, "Name:");
        Text nameText = toolkit.createText(variableGroup, variable.getName(), SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Every keystroke sets the name, and the Name column shows it after the row is refreshed.
        nameText.addListener(SWT.Modify, e -> variable.setName(nameText.getText()));
        
        toolkit.createLabel(variableGroup, "Distribution:");
        Combo distCombo = new Combo(variableGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        // The items are the getValue strings of every Distribution constant, in declaration order.
        distCombo.setItems(Arrays.stream(Distribution.values()).map(Distribution::getValue).toArray(String[]::new));
        distCombo.setText(variable.getDistribution().getValue());
        distCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // valueOf works only when the upper-cased display text exactly matches a constant's name;
        // otherwise it throws IllegalArgumentException from inside this listener.
        distCombo.addListener(SWT.Selection, e -> variable.setDistribution(Distribution.valueOf(distCombo.getText().toUpperCase()))); //toUpperCase as enumerated values are in uppercase

        // the distribution can only be changed for these data types
        if (variable.getDataType() == DatasetType.EXPERIMENT || variable.getDataType() == DatasetType.GENERAL || variable.getDataType() == DatasetType.OUTCOME || variable.getDataType() == DatasetType.COVARIATE) {
            // For any other data type the combo is disabled, so it only shows the current
            // distribution.
            distCombo.setEnabled(true);
        } else {
            distCombo.setEnabled(false);
        }
        
        toolkit.createLabel(variableGroup, "Has Missing Data:");
        Button missingDataCheckbox = toolkit.createButton(variableGroup, "", SWT.CHECK);
        // Disabled, so the missing-data flag is shown but cannot be edited here.
        missingDataCheckbox.setEnabled(false);
        missingDataCheckbox.setSelection(variable.isHasMissingData());
        
        toolkit.createLabel(variableGroup, "Selected:");
        Button selectedCheckbox = toolkit.createButton(variableGroup, "", SWT.CHECK);
        selectedCheckbox.setSelection(variable.isSelected());
        // The Selected column shows the new flag once this row is refreshed on the next selection
        // change.
        selectedCheckbox.addListener(SWT.Selection, e -> variable.setSelected(selectedCheckbox.getSelection()));
        
        FormText formText = toolkit.createFormText(variableGroup, true);
        formText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        
        String formHelpText = getFormHelpText(variable);
        
        // Tags are parsed and URLs are not expanded. The help reflects the values from when the
        // editor was built: picking another distribution does not rebuild it until the variable is
        // selected again.
        formText.setText(formHelpText, true, false);
	
	}

	/**
	 * Builds FormText markup wrapped in a form element. For example, a CONTINUOUS variable with a
	 * NORMAL distribution yields five paragraphs: type, distribution, the Description heading, the
	 * continuous text and the normal text.
	 */
	private String getFormHelpText(Variable variable) {
		StringBuilder helpText = new StringBuilder();
		
		
		
		helpText.append("<form>");
		helpText.append("<p><b>Variable Type:</b> ").append(variable.getVariableType().getKey()).append("</p>");
        helpText.append("<p><b>Distribution:</b> ").append(variable.getDistribution().getValue()).append("</p>");
		
		helpText.append("<p><b>Description:</b></p>");
        // Only DISCRETE and CONTINUOUS have a text; any other type appends nothing.
        switch (variable.getVariableType()) {
            case DISCRETE:
            	helpText.append("<p>Discrete variables are countable in a finite amount of time. Examples include the number of students in a class, the number of cars in a parking lot, etc.</p>");            	
                break;
            case CONTINUOUS:
            	helpText.append("<p>Continuous variables are measurable and can take any value within a range. Examples include height, weight, temperature, etc.</p>");
                break;
        }
        
        // This switch has no default, so a distribution without a case gets only the heading
        // lines.
        switch (variable.getDistribution()) {
            case BINOMIAL:
            	helpText.append("<p>Binomial distribution is a discrete probability distribution of the number of successes in a sequence of n independent experiments, each asking a yes-no question.</p>");
                break;
            case GAMMA:
            	helpText.append("<p>Gamma distribution is a two-parameter family of continuous probability distributions. It is used to model waiting times.</p>");
                break;
            case LOGNORMAL:
            	helpText.append("<p>Log-Normal distribution is a continuous probability distribution of a random variable whose logarithm is normally distributed.</p>");
                break;
            case MULTINOMIAL:
            	helpText.append("<p>Multinomial distribution is a generalization of the binomial distribution. It describes outcomes of multi-nomial scenarios unlike binomial which describes binary scenarios.</p>");
                break;
            case NB:
            	helpText.append("<p>Negative Binomial distribution is a discrete probability distribution of the number of successes in a sequence of independent and identically distributed Bernoulli trials before a specified number of failures occurs.</p>");
                break;
            case NOMINAL:
            	helpText.append("<p>Nominal distribution is a type of data that is used to label variables without providing any quantitative value.</p>");
                break;
            case NORMAL:
            	helpText.append("<p>Normal distribution is a continuous probability distribution that is symmetrical on both sides of the mean, so the right side of the center is a mirror image of the left side.</p>");
                break;
            case POISSON:
            	helpText.append("<p>Poisson distribution is a discrete frequency distribution that gives the probability of a number of independent events occurring in a fixed time.</p>");
                break;
            case ZINB:
            	helpText.append("<p>Zero Inflated Negative Binomial distribution is used for count data that has an excess of zero counts.</p>");
                break;
        }
		
		helpText.append("</form>");
		
		return helpText.toString();
	}

	/**
	 * Runs after injection and resolves its parameters from the context. The part is stored under
	 * IVariablesView in the application context so that other code can look it up.
	 */
	@PostConstruct
	public void createPartControl(Composite parent, MApplication app, IProjectsManager projectsManager) {
		app.getContext().set(IVariablesView.class, this);
		
		this.projectsManager = projectsManager;
		
		// The toolkit has to exist before any widget is created, because every section and control
		// below is made through it.
		toolkit = new FormToolkit(parent.getDisplay());
		// The toolkit's colours are released with the part's widgets.
		parent.addDisposeListener(e -> toolkit.dispose());
		// Once detailsForm is set, updateUI stops returning early.
		detailsForm = toolkit.createScrolledForm(parent);
		detailsForm.setText("Variables View");
		detailsForm.getBody().setLayout(new GridLayout(1, false));

		// Filter Variables section
		Section filterSection = toolkit.createSection(detailsForm.getBody(), Section.TITLE_BAR);
		filterSection.setText("Filter Variables");
		filterSection.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		Composite filterComposite = toolkit.createComposite(filterSection);
		filterComposite.setLayout(new GridLayout(3, false));

		toolkit.createLabel(filterComposite, "Search:");
		Text searchText = toolkit.createText(filterComposite, "", SWT.BORDER);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button searchButton = toolkit.createButton(filterComposite, "Search", SWT.PUSH);
		searchButton.setImage(parent.getDisplay().getSystemImage(SWT.ICON_SEARCH));

		// The composite was created with the section as its parent, as setClient needs.
		filterSection.setClient(filterComposite);

		Section variablesSection = toolkit.createSection(detailsForm.getBody(), Section.TITLE_BAR);
		variablesSection.setText("Variables");
		variablesSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		variablesComposite = toolkit.createComposite(variablesSection);
		variablesComposite.setLayout(new GridLayout(1, false));

		// The table starts with whatever the list holds. A refresh posted by a setter before this
		// point loads the dataset only if it runs after this method has set detailsForm.
		renderVariablesSection();
		
		// The section shows variablesComposite only once it is its client, so the table and edit
		// group built above appear only after this call.
		variablesSection.setClient(variablesComposite);
	}

}
