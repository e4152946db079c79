/*
 * Registers the multiple testing correction job, which takes one CSV input with a sample file and
 * offers a groups list option and a correction method choice. Its command runs
 * gpro_multiple_testing_correction.R and then compresses the output folder. Descriptors go into
 * the inherited jobDesc in the order they are added. VariablesHelper.createAllOptional is called
 * between the groups option and the method list, so the method list is added after that call.
 */
package com.calvetro.netools.jobs.testing;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class MultipleTestingCorrectionJob extends ISWFJob {
    static final String SCRIPT_NAME = "gpro_multiple_testing_correction.R";
    public static final String JOB_ID = "MultipleTestingCorrection";
    public static final String JOB_NAME = "Multiple Testing Correction";

    public MultipleTestingCorrectionJob ()
    {
        super(JOB_ID,JOB_NAME);
        jobDesc.setDesc(JOB_NAME);
        jobDesc.setRef(JOB_NAME);
    }

    @Override
    protected void createInputs() {
        VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
        inVar.setCommandParamater("-i");
        inVar.setCommandParamater("--input");
        inVar.addSampleResources("example-multiple_testing_correction.txt","example-multiple_testing_correction.txt");
        this.jobDesc.addVariable(inVar);
    }

    @Override
    protected void createOutputs() {

    }



    @Override
    protected void createOptions() {
        // The two casts below need this descriptor, made with VariableType.Strings, to be a
        // StringsVariableDescriptor; otherwise they throw ClassCastException.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Strings,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Groups");
        optionVar.setHelpMsg("Groups");
        optionVar.setCommandParamater("-g");
        // The merge strategy Once with a single-space separator sets how several group strings
        // entered for -g / --groups are combined in the command.
        optionVar.setCommandParamaterAlt("--groups");
        ((StringsVariableDescriptor)optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
        ((StringsVariableDescriptor)optionVar).setCmdListMergerSep(" ");
        this.jobDesc.addVariable(optionVar);

        VariablesHelper.createAllOptional(this.jobDesc);


        SelectionListVariableDescriptor optionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionList.setVariableName("Method");
        optionList.setHelpMsg("Specify the method.");
        // There are four methods, and default index 0 selects the first entry added, FWER.
        optionList.setCommandParamater("--method");
        optionList.addOptionValue("FWER","FWER", "Bonferroni correction");
        optionList.addOptionValue("FDR-BH","FDR-BH", "Benjamini and Hochberg False Discovery Rate ");
        optionList.addOptionValue("FDR-TST","FDR-TST", "Benjamini-Hochberg Adaptive Procedure");
        optionList.addOptionValue("Qvalue","qvalue", "Storey Qvalue procedure");
        optionList.setDefaultIndexValue(0);
        jobDesc.addVariable(optionList);

    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        String progName = SCRIPT_NAME + " " ;
        FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");
        // For an option string S, the script text is "gpro_multiple_testing_correction.R " + S + "
        // -o ${outputFolder} ". ${outputFolder} is not substituted by Java.
        builder.append(BashHelper.command_withTrack(inVar.$(), progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "MultipleTestingCorrection"));
        // This is appended after the correction command, so compressing JOB_OUTPUT_FOLDER comes
        // second in the builder.
        VariablesHelper.addCompressFolderCmd(builder,jobId,getVariable("JOB_OUTPUT_FOLDER").$());
    }
}
