/*
 * Declares a workflow job that builds a network by running an R bootstrap script and then copies
 * the resulting edge and node CSV files into a chosen network directory. Required inputs, optional
 * command-line options and one required output are registered on jobDesc by the createInputs,
 * createOptions and createOutputs overrides, each of which first calls its superclass version. The
 * public setters fill those variables by key through setValue or getVariable. generateCommand then
 * reads the same variables to emit a bash script made of two consecutive if/else blocks. The first
 * block picks the edges file name from the bootstrap flag, and the second picks what is copied
 * from the network-selection flag.
 */
package com.calvetro.netools.jobs;

import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.descriptors.FilesVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashBlock;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.executer.CMLTemplate;
import com.calvetro.workflow.executer.IFObject;
import com.calvetro.workflow.executer.cmds.CP;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

import java.util.List;

public class NetworkJob extends NetoolsJob {

    /**
     * JOB_ID and JOB_NAME hold the same string, and the constructor passes both to the superclass.
     */
    public static final String JOB_ID = "network_build";

    public static final String JOB_NAME = "network_build";

    /**
     * These public constants are the variable keys registered on jobDesc; each setter below writes
     * its value under one of them, and generateCommand reads them back with getVariable.
     */
    public static final String INPUT_NETWORK_NAME = "INPUT_NETWORK_NAME";

    public static final String INPUT_NETWORK_DIR = "INPUT_NETWORK_DIR";

    public static final String OPTION_NETWORK_METHOD = "OPTION_NETWORK_METHOD";

    public static final String OPTION_NETWORK_SCORE = "OPTION_NETWORK_SCORE";

    public static final String OPTION_BOOTSTRAP_SCORE_THRESHOLD = "OPTION_BOOTSTRAP_SCORE_THRESHOLD";

    public static final String OPTION_ADAPTIVE_SELECTION = "OPTION_ADAPTIVE_SELECTION";

    public static final String OPTION_BIC_THRESHOLD = "OPTION_BIC_THRESHOLD";

    public static final String OPTION_PVALUE_THRESHOLD = "OPTION_PVALUE_THRESHOLD";

    public static final String OPTION_RUN_NETWORK_SELECTION = "OPTION_RUN_NETWORK_SELECTION";

    public static final String OPTION_BOOTSTRAP = "OPTION_BOOTSTRAP";

    public static final String OPTION_N_BOOTSTRAP = "OPTION_N_BOOTSTRAP";

    public static final String OPTION_WL_FILENAME = "OPTION_WL_FILENAME";

    public static final String OPTION_BL_FILENAME = "OPTION_BL_FILENAME";

    public static final String OUTPUT_NETWORK_EDGES = "OUTPUT_NETWORK_EDGES";

    private static final String INPUT_VARIABLES_FILES = "INPUT_VARIABLES_FILES";

    /**
     * The key string is "INPUT_FILES", not the constant's name, so lookups must go through the
     * constant.
     */
    private static final String INPUT_DATA_FILES = "INPUT_FILES";

    public NetworkJob() {
        super(JOB_ID, JOB_NAME);
    }

    public void setNetworkName(String networkName) {
        setValue(INPUT_NETWORK_NAME, networkName);
    }

    public void setNetworkMethod(String networkMethod) {
        setValue(OPTION_NETWORK_METHOD, networkMethod);
    }

    public void setNetworkScore(String networkScore) {
        setValue(OPTION_NETWORK_SCORE, networkScore);
    }

    /**
     * The double is stored as text, for example 0.85 becomes "0.85".
     */
    public void setBootstrapScoreThreshold(double scoreThreshold) {
        setValue(OPTION_BOOTSTRAP_SCORE_THRESHOLD, Double.toString(scoreThreshold));
    }

    public void setBootstrap(boolean bootstrap) {
        setValue(OPTION_BOOTSTRAP, bootstrap);
    }

    /**
     * The count is stored as its decimal string, for example 200 becomes "200".
     */
    public void setNBootstrap(int nBootstrap) {
        setValue(OPTION_N_BOOTSTRAP, Integer.toString(nBootstrap));
    }

    public void setWLFilename(String wlFilename) {
        setValue(OPTION_WL_FILENAME, wlFilename);
    }

    public void setBLFilename(String blFilename) {
        setValue(OPTION_BL_FILENAME, blFilename);
    }

    @Override
    protected void createInputs() {
        super.createInputs();

        VariableDescriptor varInputNetwork = VariableDescriptor.createDescriptorFor(INPUT_NETWORK_NAME, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        varInputNetwork.isRequired = true;
        varInputNetwork.setVariableName("Network Name");
        varInputNetwork.setHelpMsg("Network Name.");

        jobDesc.addVariable(varInputNetwork);

        FilesVariableDescriptor varInputFiles = VariableDescriptor.Files(INPUT_DATA_FILES, VariableDescriptor.VariableRole.Input);
        varInputFiles.isRequired = true;
        varInputFiles.setVariableName("Input Data Files");
        varInputFiles.setHelpMsg("Input Data Files.");
        // Each data file is passed with -i, and the Repeat merge strategy governs how the list of
        // paths is merged onto the command line.
        varInputFiles.setCommandParamater("-i");

        varInputFiles.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);

        jobDesc.addVariable(varInputFiles);

        FilesVariableDescriptor varInputVariablesFiles = VariableDescriptor.Files(INPUT_VARIABLES_FILES, VariableDescriptor.VariableRole.Input);
        varInputVariablesFiles.isRequired = true;
        varInputVariablesFiles.setVariableName("Input Variables Files");
        varInputVariablesFiles.setHelpMsg("Input Variables Files.");
        // Variables files are passed with -v and use the same Repeat merge strategy as the data
        // files.
        varInputVariablesFiles.setCommandParamater("-v");

        varInputVariablesFiles.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);

        jobDesc.addVariable(varInputVariablesFiles);

        // A Folder-typed input; generateCommand uses its value as the destination of every copy
        // step.
        VariableDescriptor varInputNetworkDir = VariableDescriptor.createDescriptorFor(INPUT_NETWORK_DIR, VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Input);
        varInputNetworkDir.isRequired = true;
        varInputNetworkDir.setVariableName("Network Directory");
        varInputNetworkDir.setHelpMsg("Network Directory.");

        jobDesc.addVariable(varInputNetworkDir);
    }

    @Override
    protected void createOptions() {
        super.createOptions();

        // No command parameter is set for the method, so it is stored on the job without a flag of
        // its own.
        VariableDescriptor networkMethod = VariableDescriptor.createDescriptorFor(OPTION_NETWORK_METHOD, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        networkMethod.setVariableName("Network Method");
        networkMethod.setHelpMsg("Network Method.");

        jobDesc.addVariable(networkMethod);

        VariableDescriptor networkScore = VariableDescriptor.createDescriptorFor(OPTION_NETWORK_SCORE, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        networkScore.setVariableName("Network Score");
        networkScore.setHelpMsg("Network Score.");
        networkScore.setCommandParamater("--score");

        jobDesc.addVariable(networkScore);

        // The bootstrap flag has no command parameter; generateCommand uses it only as the
        // condition of the first if block.
        VariableDescriptor bootstrap = VariableDescriptor.createDescriptorFor(OPTION_BOOTSTRAP, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        bootstrap.setVariableName("Bootstrap");
        bootstrap.setHelpMsg("Bootstrap.");

        jobDesc.addVariable(bootstrap);

        VariableDescriptor nBootstrap = VariableDescriptor.createDescriptorFor(OPTION_N_BOOTSTRAP, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        nBootstrap.setVariableName("N Bootstrap");
        nBootstrap.setHelpMsg("N Bootstrap.");
        nBootstrap.setCommandParamater("-n");

        // The bootstrap count has two spellings: -n and the alternate --num-bootstrap.
        nBootstrap.setCommandParamaterAlt("--num-bootstrap");

        jobDesc.addVariable(nBootstrap);

        VariableDescriptor runNetworkSelection = VariableDescriptor.createDescriptorFor(OPTION_RUN_NETWORK_SELECTION, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        runNetworkSelection.setVariableName("Run Network Selection");
        runNetworkSelection.setHelpMsg("Run Network Selection.");
        // Besides its flag, this option is the condition of the second if block in
        // generateCommand.
        runNetworkSelection.setCommandParamater("--network-selection");

        jobDesc.addVariable(runNetworkSelection);

        VariableDescriptor adaptiveSelection = VariableDescriptor.createDescriptorFor(OPTION_ADAPTIVE_SELECTION, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        adaptiveSelection.setVariableName("Adaptive Selection");
        adaptiveSelection.setHelpMsg("Adaptive Selection.");
        adaptiveSelection.setCommandParamater("--adaptive-selection");

        jobDesc.addVariable(adaptiveSelection);

        VariableDescriptor scoreThreshold = VariableDescriptor.createDescriptorFor(OPTION_BOOTSTRAP_SCORE_THRESHOLD, VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        scoreThreshold.setVariableName("Score Threshold");
        scoreThreshold.setHelpMsg("Score Threshold.");
        scoreThreshold.setCommandParamater("--bootstrap-threshold");

        jobDesc.addVariable(scoreThreshold);

        VariableDescriptor bicThreshold = VariableDescriptor.createDescriptorFor(OPTION_BIC_THRESHOLD, VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        bicThreshold.setVariableName("BIC Threshold");
        bicThreshold.setHelpMsg("BIC Threshold.");
        bicThreshold.setCommandParamater("--bic-threshold");

        jobDesc.addVariable(bicThreshold);

        VariableDescriptor pvalueThreshold = VariableDescriptor.createDescriptorFor(OPTION_PVALUE_THRESHOLD, VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        pvalueThreshold.setVariableName("PValue Threshold");
        pvalueThreshold.setHelpMsg("PValue Threshold.");
        pvalueThreshold.setCommandParamater("--pvalue-threshold");

        jobDesc.addVariable(pvalueThreshold);

        // The WL and BL file options are registered without command parameters.
        VariableDescriptor wlFilename = VariableDescriptor.createDescriptorFor(OPTION_WL_FILENAME, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        wlFilename.setVariableName("WL Filename");
        wlFilename.setHelpMsg("WL Filename.");

        jobDesc.addVariable(wlFilename);

        VariableDescriptor blFilename = VariableDescriptor.createDescriptorFor(OPTION_BL_FILENAME, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        blFilename.setVariableName("BL Filename");
        blFilename.setHelpMsg("BL Filename.");

        jobDesc.addVariable(blFilename);

    }

    @Override
    protected void createOutputs() {
        super.createOutputs();

        // The edges output is declared as a File so generateCommand can cast it to FileVariable;
        // its path is assigned at script run time.
        VariableDescriptor varOutputNetworkEdges = VariableDescriptor.createDescriptorFor(OUTPUT_NETWORK_EDGES, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
        varOutputNetworkEdges.isRequired = true;
        varOutputNetworkEdges.setVariableName("Network Edges");
        varOutputNetworkEdges.setHelpMsg("Network Edges.");

        jobDesc.addVariable(varOutputNetworkEdges);
    }

    @Override
    protected void createRules() {
        // No rules are added beyond those of the superclass.
        super.createRules();
    }

    // Runs the network build script, then copies the resulting edge and node files into the network directory
    @Override
    protected void generateCommand(StringBuilder builder) {
        super.generateCommand(builder);

        // Sets the shell variable out_prefix to the network name; every output path below is built
        // from ${outputFolder}/${out_prefix}.
        builder.append(st(BashHelper.assign("out_prefix", getVariable("INPUT_NETWORK_NAME"))));

        CMLTemplate bootstrapTemplate = new CMLTemplate();

        bootstrapTemplate.setBaseCommand("/home/appuser/app_bin/netools/bnlean_bootstrap.R");

        bootstrapTemplate.setTrackInput(getVariable("INPUT_NETWORK_NAME"));

        bootstrapTemplate.addArgs("-s SampleID");

        // Appends whatever option parameters the base class renders, which covers the options
        // above that have a command parameter set.
        bootstrapTemplate.addArgs(getOptionParamatersStrAs$());

        bootstrapTemplate.addArgs("--output-prefix ${outputFolder}/${out_prefix}");

        FileVariable outputEdgesFile = (FileVariable) getVariable(OUTPUT_NETWORK_EDGES);

        // Emits a bash if on the bootstrap flag, so the choice is made when the script runs, not
        // when it is generated.
        IFObject mainBlock = BashHelper.If(BashConditions.True(getVariable(OPTION_BOOTSTRAP)));

        BashBlock thenBlock = mainBlock.getThenBlock();

        thenBlock.addStatment(bootstrapTemplate);
        // With bootstrap on and net1, the edges variable becomes
        // ${outputFolder}/net1.bootstrap.edges.csv.
        thenBlock.addStatment(st(BashHelper.assign(outputEdgesFile, "${outputFolder}/${out_prefix}.bootstrap.edges.csv")));

        BashBlock elseBlock = mainBlock.getElseBlock();

        // The same template object is added to both branches, so the branches differ only in the
        // edges file name they assign.
        elseBlock.addStatment(bootstrapTemplate);
        elseBlock.addStatment(st(BashHelper.assign(outputEdgesFile, "${outputFolder}/${out_prefix}.edges.csv")));

        // The bootstrap block must be written before the selection block, because the selection
        // block copies the edges path assigned here.
        mainBlock.generate(builder);

        IFObject selectionBlock = BashHelper.If(BashConditions.True(getVariable(OPTION_RUN_NETWORK_SELECTION)));

        BashBlock selectionThenBlock = selectionBlock.getThenBlock();
        BashBlock selectionElseBlock = selectionBlock.getElseBlock();

        // Selection always reassigns edges to the plain .edges.csv name, so with both flags on,
        // net1.edges.csv is copied instead of net1.bootstrap.edges.csv.
        selectionThenBlock.addStatment(st(BashHelper.assign(outputEdgesFile, "${outputFolder}/${out_prefix}.edges.csv")));
        selectionThenBlock.addStatment(new CP().setWithWarning(true).setSource(outputEdgesFile.$()).setDestination(getVariable(INPUT_NETWORK_DIR).$()));
        selectionThenBlock.addStatment(new CP().setWithWarning(true).setSource("${outputFolder}/${out_prefix}.nodes.csv").setDestination(getVariable(INPUT_NETWORK_DIR).$()));
        // The models folder is copied recursively with a raw cp -r string rather than a CP object,
        // so it gets no setWithWarning wrapper.
        selectionThenBlock.addStatment("cp -r ${outputFolder}/models " + getVariable(INPUT_NETWORK_DIR).$());

        // Without selection, the edges path left by the first block is copied, so bootstrap runs
        // deliver the .bootstrap.edges.csv file.
        selectionElseBlock.addStatment(new CP().setWithWarning(true).setSource(outputEdgesFile.$()).setDestination(getVariable(INPUT_NETWORK_DIR).$()));
        selectionElseBlock.addStatment(new CP().setWithWarning(true).setSource("${outputFolder}/${out_prefix}.nodes.csv").setDestination(getVariable(INPUT_NETWORK_DIR).$()));

        selectionBlock.generate(builder);
    }

    /**
     * Replaces the whole list of data file paths through a cast to FilesVariable, since setValue
     * is not used for lists here.
     */
    public void setInputFiles(List<String> datasetsDataFiles) {
        ((FilesVariable) getVariable(INPUT_DATA_FILES)).setValue(datasetsDataFiles);
    }

    public void setInputVariablesFiles(List<String> datasetsVariablesFiles) {
        ((FilesVariable) getVariable(INPUT_VARIABLES_FILES)).setValue(datasetsVariablesFiles);
    }

    /**
     * Writes the network-selection option, which controls the --network-selection flag and the
     * copy branch in generateCommand.
     */
    public void setRunModelSelection(boolean runModelSelection) {
        setValue(OPTION_RUN_NETWORK_SELECTION, runModelSelection);
    }

    /**
     * The parameter is a boxed Double, so passing null throws NullPointerException when it is
     * unboxed for Double.toString.
     */
    public void setBICScoreThreshold(Double bicScoreThreshold) {
        setValue(OPTION_BIC_THRESHOLD, Double.toString(bicScoreThreshold));
    }

    /**
     * Same conversion as the BIC threshold, for example 0.05 becomes "0.05", and null likewise
     * throws on unboxing.
     */
    public void setPValueThreshold(Double pvalueThreshold) {
        setValue(OPTION_PVALUE_THRESHOLD, Double.toString(pvalueThreshold));
    }

    public void setAdaptiveBootstrapScoreSelection(boolean adaptiveBootstrapScoreSelection) {
        setValue(OPTION_ADAPTIVE_SELECTION, adaptiveBootstrapScoreSelection);
    }

    /**
     * Sets the folder that receives the edges, nodes and, with selection on, models copies.
     */
    public void setNetworkDirectory(String networkBaseDirectory) {
        setValue(INPUT_NETWORK_DIR, networkBaseDirectory);
    }
}
