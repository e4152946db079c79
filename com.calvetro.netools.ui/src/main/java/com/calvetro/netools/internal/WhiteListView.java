/*
 * Shows the whitelist edges of the active network design in a table and lets the user add an edge
 * by picking a From and a To variable in two combos. The design arrives through the
 * "active_design" context value: setActiveDesign records the design, its project and that
 * project's variables, then posts updateUI to the UI thread. createPartControl builds the form and
 * registers this object under both view interfaces, so other code can call refreshView.
 * setComboValues rebuilds the combos and varMap from the stored variables, and the combo listeners
 * and the Add button read varMap to decide what can be added.
 */
package com.calvetro.netools.internal;

import com.calvetro.commons.SharedImages;
import com.calvetro.netools.IVariablesView;
import com.calvetro.netools.IWhiteListView;
import com.calvetro.netools.projects.Dataset;
import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.NetworkDesign;
import com.calvetro.netools.projects.Project;
import com.calvetro.netools.projects.Variable;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhiteListView implements IVariablesView, IWhiteListView {
    public static final Logger logger = LoggerFactory.getLogger(WhiteListView.class);

    FormToolkit toolkit;

    ScrolledForm detailsForm;

    Dataset selected_dataset;
    Project activeProject;
    NetworkDesign activeDesign;

    IProjectsManager projectsManager;

    @Inject
    IProgressService progressService;
    @Inject
    UISynchronize sync;
    /**
     * Holds the active project's variable list, or an empty list when there is no design;
     * setComboValues fills the combos from it.
     */
    List<Variable> variables = new ArrayList<>();
    Composite mainComposite;
    TableViewer tableViewer;
    Combo comboVarFrom;
    Combo comboVarTo;
    /** One completion per combo; setComboValues gives them the combos' items. */
    AutoCompleteField completeFrom;
    AutoCompleteField completeTo;
    Button btnAdd;

    @Inject
    @Optional
    public void setActiveDesign(@Named("active_design") NetworkDesign networkDesign) {
        if (networkDesign == null) {
            this.activeDesign = null;
            this.activeProject = null;
            this.variables = new ArrayList<>();
        } else {
            this.activeDesign = networkDesign;
            this.activeProject = networkDesign.getProject();
            // A non-null design must have a project, since getVariables is called on its result.
            this.variables = activeProject.getVariables();
        }
        // Widgets may only be touched on the UI thread, so the update is posted there rather than
        // run on the injecting thread.
        sync.asyncExec(() -> {
            updateUI();
        });
    }

    /** Re-reads the list of the active design. */
    @Override
    public void refreshView() {
        // Callable from any thread; the work always runs later on the UI thread.
        sync.asyncExec(this::updateUI);
    }

    private void updateUI() {
        // Until createPartControl has built the form, and after the part is closed, there is
        // nothing to update.
        if (detailsForm == null || detailsForm.isDisposed()) {
            return;
        }
        logger.debug("Updating UI for the View");

        if (activeDesign != null) {
            detailsForm.setText("Network Designer: " + activeDesign.getDesignName());
            // The design's whitelist list itself is the input; setInput makes the viewer read it
            // again, so edges added since the last call appear.
            tableViewer.setInput(activeDesign.getWhitelist());
        } else {
            detailsForm.setText("Network Designer - No Active Design");
            tableViewer.setInput(new ArrayList<>());
        }
        // The combos are rebuilt too, because the design and its variables may have changed.
        setComboValues();
    }

    /**
     * Called once from createPartControl. The input is set here as well, so a design injected
     * before the widgets existed is shown straight away.
     */
    private void renderMainSection() {
        tableViewer = new TableViewer(mainComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION
                | SWT.BORDER);
        tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        tableViewer.getTable().setHeaderVisible(true);
        tableViewer.getTable().setLinesVisible(true);

        tableViewer.setContentProvider(new ArrayContentProvider());
        // Passes getVariableLabel as the label function for the IDs in the edge columns.
        ViewUtils.addListEdgeColumns(tableViewer, this::getVariableLabel);
        if (activeDesign != null) {
            tableViewer.setInput(activeDesign.getWhitelist());
        } else {
            tableViewer.setInput(new ArrayList<>());
        }
    }

    /** The name of the project variable with this ID, or the ID itself, e.g. "*". */
    private String getVariableLabel(String id) {
        // With no project, or an ID no variable has, the ID is returned unchanged.
        Variable variable = activeProject != null ? activeProject.getVariable(id) : null;
        return variable != null ? variable.getName() : id;
    }

    @PostConstruct
    public void createPartControl(Composite parent, MApplication app, IProjectsManager projectsManager) {
        // Registered before any widget exists; refreshView stays harmless then because updateUI
        // returns early.
        app.getContext().set(IVariablesView.class, this);
        app.getContext().set(IWhiteListView.class, this);
        this.projectsManager = projectsManager;

        toolkit = new FormToolkit(parent.getDisplay());
        // The toolkit's colours are released with the part's widgets.
        parent.addDisposeListener(e -> toolkit.dispose());
        detailsForm = toolkit.createScrolledForm(parent);

        detailsForm.setText("Network Designer");

        detailsForm.getBody().setLayout(new GridLayout(1, false));

        Section descSection = toolkit.createSection(detailsForm.getBody(), Section.TITLE_BAR);
        descSection.setText("Add/Remove edges from Whitelist ");
        descSection.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
       Composite descComposite = toolkit.createComposite(descSection);
       descComposite.setLayout(new FillLayout());
        // createDescSection ends with setComboValues, which reads the fields set by
        // setActiveDesign, so the combos show a design injected earlier.
        createDescSection(descComposite);
        descSection.setClient(descComposite);

        Section mainSection = toolkit.createSection(detailsForm.getBody(), Section.TITLE_BAR);
        mainSection.setText("Whitelist");
        mainSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mainComposite = toolkit.createComposite(mainSection);
        mainComposite.setLayout(new GridLayout(1, false));
        renderMainSection();
        mainSection.setClient(mainComposite);
    }

    private void createDescSection(Composite descComposite) {
        Composite addForm = toolkit.createComposite(descComposite);
        // Three columns give three rows: "From:" plus its combo spanning two cells, "To:" plus its
        // combo, then two empty labels that push the Add button into the third column.
        addForm.setLayout(new GridLayout(3, false));
        addForm.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        toolkit.createLabel(addForm, "From: ");
        comboVarFrom = new Combo(addForm, SWT.DROP_DOWN | SWT.BORDER | SWT.FLAT);
        comboVarFrom.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        toolkit.createLabel(addForm, "To: ");
        comboVarTo = new Combo(addForm, SWT.DROP_DOWN | SWT.BORDER | SWT.FLAT);

        comboVarTo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        // Proposals start empty; setComboValues supplies them once the combo items are known.
        completeFrom = new AutoCompleteField(comboVarFrom, new ComboContentAdapter(), new String[0]);
        completeTo = new AutoCompleteField(comboVarTo, new ComboContentAdapter(), new String[0]);
        toolkit.createLabel(addForm, "");
        toolkit.createLabel(addForm, "");
        btnAdd = toolkit.createButton(addForm, "Add", SWT.PUSH);
        btnAdd.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
        btnAdd.setImage(SharedImages.ADD_ITEM);

        // Add stays disabled until both combo texts are keys of varMap and the source is not "*".
        btnAdd.setEnabled(false);
        // Selecting from a list and typing (the modify listener below) run the same check, so the
        // button follows the combo text either way.
        SelectionAdapter updateAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String from = comboVarFrom.getText();
                String to = comboVarTo.getText();
                logger.debug("Adding edge from {} to {}", from, to);
                if (varMap.get(from) != null && varMap.containsKey(to)) {
                    btnAdd.setEnabled(true);
                } else {
                    btnAdd.setEnabled(false);
                }
            }
        };
        comboVarFrom.addSelectionListener(updateAdapter);
        comboVarTo.addSelectionListener(updateAdapter);

        ModifyListener modifyAdapter = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                String from = comboVarFrom.getText();
                String to = comboVarTo.getText();
                logger.debug("Adding edge from {} to {}", from, to);
                if (varMap.get(from) != null && varMap.containsKey(to)) {
                    btnAdd.setEnabled(true);
                } else {
                    btnAdd.setEnabled(false);
                }
            }
        };
        comboVarTo.addModifyListener(modifyAdapter);
        comboVarFrom.addModifyListener(modifyAdapter);

        btnAdd.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The target is looked up the same way; for "*" it is null, and that null is what
                // is passed on as the target.
                Variable from = varMap.get(comboVarFrom.getText());
                // "*" is only a target: as From it maps to null and is refused.
                if (activeDesign != null && from != null) {
                    ViewUtils.addListEdge(activeDesign.getWhitelist(), from, varMap.get(comboVarTo.getText()));
                    // Reposts updateUI, which rebuilds the table and the combos.
                    refreshView();
                }
            }
        });

        // Fills the combos for whatever design is already known when the widgets are built.
        setComboValues();
    }

    /**
     * Maps each display name to its variable. "*" maps to null, so a valid target is tested with
     * containsKey, and a valid source (never "*") with get. With duplicate names, the later
     * variable wins.
     */
    HashMap<String, Variable> varMap = new HashMap<>();

    /**
     * Clears the items and the map before refilling them, so repeated calls do not pile up
     * entries. For variables named A and B, From holds [A, B], To holds [*, A, B], and varMap
     * holds {*: null, A: a, B: b}.
     */
    protected void setComboValues() {
        comboVarFrom.removeAll();
        comboVarTo.removeAll();
        varMap.clear();
        comboVarTo.add("*");
        varMap.put("*", null);
        for (Variable v : variables) {
            comboVarFrom.add(v.getName());
            comboVarTo.add(v.getName());
            varMap.put(v.getName(), v);
        }
        if (activeDesign != null) {
            comboVarFrom.setEnabled(true);
            comboVarTo.setEnabled(true);
            // Completion proposals are the items present at this moment, so they are set again
            // each time the lists change.
            completeFrom.setProposals(comboVarFrom.getItems());
            completeTo.setProposals(comboVarTo.getItems());
        } else {
            // Without a design nothing can be added, so the button is disabled along with both
            // combos.
            btnAdd.setEnabled(false);
            comboVarFrom.setEnabled(false);
            comboVarTo.setEnabled(false);
        }
    }
}
