/*
 * Shows and edits the blacklist of the active network design: a table of the design's blacklisted
 * edges, and a form whose From and To combos add one more edge. The injected "active_design" sets
 * the design, its project and that project's variables. updateUI then runs on the UI thread: it
 * retitles the form, resets the table input and refills the combos through setComboValues.
 * setComboValues also rebuilds varMap, and every check made before adding an edge goes through
 * varMap. Nothing on screen changes until createPartControl has built the form, because updateUI
 * returns early while detailsForm is null.
 */
package com.calvetro.netools.internal;

import com.calvetro.commons.SharedImages;
import com.calvetro.netools.IVariablesView;
import com.calvetro.netools.IBlackListView;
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

public class BlackListView implements IVariablesView, IBlackListView {

    public static final Logger logger = LoggerFactory.getLogger(BlackListView.class);

    FormToolkit toolkit;
    ScrolledForm detailsForm;

    Dataset selected_dataset;
    Project activeProject;
    NetworkDesign activeDesign;

    @SuppressWarnings("FieldCanBeLocal")
    IProjectsManager projectsManager;

    @Inject
    IProgressService progressService;

    @Inject
    UISynchronize sync;

    /**
     * The active project's variables, or an empty list when there is no design; setComboValues
     * lists their names in both combos.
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

    public BlackListView() {
    }

    /**
     * Injection calls this again each time "active_design" changes, and also when it is missing
     * (Optional); a null design clears the design, the project and the variables together. The UI
     * work is queued with asyncExec so it runs on the UI thread.
     */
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
            this.variables = this.activeProject.getVariables();
        }
        sync.asyncExec(() -> updateUI());
    }

    /** Re-reads the list of the active design. */
    @Override
    public void refreshView() {
        // Queued rather than run directly, so any thread may call this.
        sync.asyncExec(this::updateUI);
    }

    /**
     * Both callers queue this onto the UI thread. It returns quietly before createPartControl has
     * built the form, or after the form is disposed. A design injected that early is still shown,
     * because renderMainSection and createDescSection read activeDesign themselves.
     */
    private void updateUI() {
        if (detailsForm == null || detailsForm.isDisposed()) {
            return;
        }
        logger.debug("Updating UI for the View");
        if (activeDesign != null) {
            detailsForm.setText("Network Designer: " + activeDesign.getDesignName());
            // The table shows whatever getBlacklist returns; the Add button adds through the same
            // getter and then calls refreshView, which resets this input.
            tableViewer.setInput(activeDesign.getBlacklist());
        } else {
            detailsForm.setText("Network Designer - No Active Design");
            tableViewer.setInput(new ArrayList<>());
        }
        // The combos are rebuilt on every update because the project, and with it the variable
        // list, may have changed.
        setComboValues();
    }




    /**
     * Builds the blacklist table inside mainComposite, so mainComposite must exist first.
     * ViewUtils.addListEdgeColumns adds the columns and turns variable IDs into labels through
     * getVariableLabel. The initial input mirrors updateUI.
     */
    private void renderMainSection() {
        tableViewer = new TableViewer(mainComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tableViewer.getTable().setHeaderVisible(true);
        tableViewer.getTable().setLinesVisible(true);
        // ArrayContentProvider needs an array or collection as input, which is why an empty list
        // stands in when there is no design.
        tableViewer.setContentProvider(new ArrayContentProvider());
        ViewUtils.addListEdgeColumns(tableViewer, this::getVariableLabel);
        if (activeDesign != null) {
            tableViewer.setInput(activeDesign.getBlacklist());
        } else {
            tableViewer.setInput(new ArrayList<>());
        }

    }

    /** The name of the project variable with this ID, or the ID itself, e.g. "*". */
    private String getVariableLabel(String id) {
        // With no active project no lookup is made at all.
        Variable variable = activeProject != null ? activeProject.getVariable(id) : null;
        return variable != null ? variable.getName() : id;
    }

    /**
     * Runs once, after injection. It registers this instance in the application context under both
     * view interfaces, then builds a scrolled form: the add section on top, sized to its content,
     * and the blacklist section below it, which takes the remaining space. createDescSection runs
     * before renderMainSection, and both read activeDesign, which may already be set.
     */
    @PostConstruct
    public void createPartControl(Composite parent, MApplication app, IProjectsManager projectsManager) {
        app.getContext().set(IVariablesView.class, this);
        app.getContext().set(IBlackListView.class, this);

        this.projectsManager = projectsManager;
        this.toolkit = new FormToolkit(parent.getDisplay());
        // The toolkit's colours are released with the part's widgets.
        parent.addDisposeListener(e -> toolkit.dispose());
        this.detailsForm = toolkit.createScrolledForm(parent);
        this.detailsForm.setText("Network Designer");
        this.detailsForm.getBody().setLayout(new GridLayout(1, false));

        Section descSection = toolkit.createSection(detailsForm.getBody(), Section.TITLE_BAR);
        descSection.setText("Add/Remove edges from Blacklist ");
        descSection.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Composite descComposite = toolkit.createComposite(descSection);
        descComposite.setLayout(new FillLayout());
        createDescSection(descComposite);
        descSection.setClient(descComposite);


        Section mainSection = toolkit.createSection(detailsForm.getBody(), Section.TITLE_BAR);
        mainSection.setText("Blacklist");
        mainSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mainComposite = toolkit.createComposite(mainSection);
        mainComposite.setLayout(new GridLayout(1, false));

        renderMainSection();
        mainSection.setClient(mainComposite);
    }

    /**
     * Uses a three-column grid: each label takes one column and its combo spans the other two. Two
     * empty labels fill the first columns of the last row, so Add lands in the third column,
     * right-aligned. Add starts disabled.
     */
    private void createDescSection(Composite descComposite) {
        Composite addForm = toolkit.createComposite(descComposite);
        addForm.setLayout(new GridLayout(3, false));
        addForm.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        toolkit.createLabel(addForm, "From: ");
        comboVarFrom = new Combo(addForm, SWT.DROP_DOWN | SWT.BORDER | SWT.FLAT);
        comboVarFrom.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        toolkit.createLabel(addForm, "To: ");
        comboVarTo = new Combo(addForm, SWT.DROP_DOWN | SWT.BORDER | SWT.FLAT);
        comboVarTo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        // Completion proposals start empty; the setComboValues call at the end of this method
        // fills them from the combo items.
        completeFrom = new AutoCompleteField(comboVarFrom, new ComboContentAdapter(), new String[0]);
        completeTo = new AutoCompleteField(comboVarTo, new ComboContentAdapter(), new String[0]);

        toolkit.createLabel(addForm, "");
        toolkit.createLabel(addForm, "");
        btnAdd = toolkit.createButton(addForm, "Add", SWT.PUSH);
        btnAdd.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
        btnAdd.setImage(SharedImages.ADD_ITEM);
        btnAdd.setEnabled(false);

        // Add is enabled only when both texts are keys of varMap and the source is not "*", which
        // is valid only as the target.
        SelectionAdapter updateAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String from = comboVarFrom.getText();
                String to = comboVarTo.getText();
                logger.debug("Adding edge from {} to {}", from, to);
                // The text must match a name exactly: a partly typed name such as "ag" is not a
                // key, so Add stays off until it is completed.
                if (varMap.get(from) != null && varMap.containsKey(to)) {
                    btnAdd.setEnabled(true);
                } else {
                    btnAdd.setEnabled(false);
                }
            }
        };

        // The same check runs from selection listeners and from the modify listeners below, so
        // both picking an item and typing re-evaluate Add.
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

        // Both names are looked up again at click time. When the target is "*", the value passed
        // to addListEdge is null, because varMap maps "*" to null.
        btnAdd.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Variable from = varMap.get(comboVarFrom.getText());
                // "*" is only a target: as From it maps to null and is refused.
                if (activeDesign != null && from != null) {
                    ViewUtils.addListEdge(activeDesign.getBlacklist(), from, varMap.get(comboVarTo.getText()));
                    refreshView();
                }
            }
        });

        setComboValues();
    }

    /**
     * Maps variable names to variables. "*" maps to null, so a valid target is checked with
     * containsKey, and a valid source (never "*") with get. If two variables share a name, the
     * later one wins.
     */
    HashMap<String, Variable> varMap = new HashMap<>();

    /**
     * Clears and rebuilds both combos and varMap from variables on every call. To gets "*" first,
     * so its items are From's items with a leading "*". With variables a and b, From holds [a, b],
     * To holds [*, a, b] and varMap has three keys. It reads the combos and the completion fields,
     * which createDescSection creates. If two variables share a name, both combos list that name
     * twice.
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
        // Without a design the combos are disabled and Add is forced off; the completion proposals
        // are left as they were.
        if (activeDesign != null) {
            comboVarFrom.setEnabled(true);
            comboVarTo.setEnabled(true);
            completeFrom.setProposals(comboVarFrom.getItems());
            completeTo.setProposals(comboVarTo.getItems());
        } else {
            btnAdd.setEnabled(false);
            comboVarFrom.setEnabled(false);
            comboVarTo.setEnabled(false);
        }
    }

}
