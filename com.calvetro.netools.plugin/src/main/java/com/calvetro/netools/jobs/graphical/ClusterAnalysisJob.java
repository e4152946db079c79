/*
 * Defines a workflow job that runs the R script gpro_cluster_analysis.R on one input CSV file and
 * then compresses the job's output folder. createInputs and createOptions fill jobDesc with the
 * input file and the clustering options, each bound to a command switch. generateCommand turns
 * those variables into the shell command. It reads the input back by the name INPUT_FILES and
 * builds the option string from the registered options. createOutputs and createRules add nothing,
 * so no option here enables or disables another.
 */
package com.calvetro.netools.jobs.graphical;

import com.calvetro.netools.jobs.VariablesHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class ClusterAnalysisJob extends ISWFJob {
	/**
	 * The script name is placed first in the command text that generateCommand builds, followed by
	 * one space.
	 */
	static final String SCRIPT_NAME = "gpro_cluster_analysis.R";
	public static final String JOB_ID= "ClusterAnalysis";
	public static final String JOB_NAME = "Cluster Analysis";
	public ClusterAnalysisJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Cluster Analysis");
		jobDesc.setRef(JOB_NAME);
	}


	@Override
	protected void createInputs() {
		// generateCommand later looks this input up as INPUT_FILES and casts it to FileVariable.
		// If another type is found under that name, the cast throws ClassCastException.
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
        inVar.setCommandParamater("--input");
        // The same file name is given as both arguments to register the bundled example input.
        inVar.addSampleResources("example-cluster-analysis.txt", "example-cluster-analysis.txt");
		jobDesc.addVariable(inVar);	
	}


	@Override
	protected void createOutputs() {
	
		
	}


	@Override
	protected void createOptions() {
		// Each selection list here follows one pattern: a switch, entries given as label, value
		// and description, then default index 0. Index 0 selects the first entry added, here
		// Partitioning with value partitioning.
		SelectionListVariableDescriptor optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Cluster Method");
		optionList.setHelpMsg("Cluster calculation method.");
		optionList.setCommandParamater("--auto_clusters");
		optionList.addOptionValue("Partitioning", "partitioning", "PAM algorithm was developed by Leonard Kaufman and Peter J. Rousseeuw.");
		optionList.addOptionValue("Silhouette", "silhouette", "Silhouette refers to a method of interpretation and validation of clusters of data.");
		optionList.addOptionValue("Bayesian", "bayesian", "The Bayesian information criterion (BIC) or Schwarz criterion (also SBC, SBIC).");
		optionList.addOptionValue("Affinity", "affinity", "AffinityPropagation creates clusters by sending messages between pairs of samples until convergence.");
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);
		
		// createRules is empty, so no rule links this count to Cluster Method, even though the
		// help text presents it as an alternative.
		VariableDescriptor optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.Int,VariableRole.Option);
		optionVar.setVariableName("Num Clusters");
		optionVar.setHelpMsg("Specify the number of desired clusters instead of using a method to calculate them.");
		optionVar.setCommandParamater("--num_clusters");
		jobDesc.addVariable(optionVar);
		
		// The optionList local is reused. Each list is handed to addVariable before the local is
		// pointed at a new descriptor.
		optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Hierarchical Metric");
		optionList.setHelpMsg("Specify the metric used in hierarchical cluster");
		optionList.setCommandParamater("--hier_metric");
		optionList.addOptionValue("Manhattan", "manhattan", "The distance between two points measured along axes at right angles.");
		optionList.addOptionValue("Euclidean", "euclidean", "The length of a line segment between the two points.");

		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);
		
		optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Hierarchical Method");
		optionList.setHelpMsg("Specify the method used in hierarchical cluster");
		optionList.setCommandParamater("--hier_method");
		optionList.addOptionValue("Single", "single", "Single");
		optionList.addOptionValue("Complete", "complete", "Complete");
		optionList.addOptionValue("Average", "average", "Average");


		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);
		
		
		optionList =	VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("Hierarchical for Columns or Rows.");
		optionList.setHelpMsg("Hierarchical for Columns or Rows.");
		optionList.setCommandParamater("--hier_by");
		optionList.addOptionValue("Columns", "cols", "By columns");
		optionList.addOptionValue("Rows", "rows", "By rows");
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);
		
		
		optionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionList.setVariableName("K-means Method");
		optionList.setHelpMsg("Correlation method for k-means.");
		optionList.setCommandParamater("--means_correlation");
		optionList.addOptionValue("Pearson", "pearson", "Pearson");
		optionList.addOptionValue("Spearman", "spearman", "Spearman");

		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);
		
		// The cast to StringsVariableDescriptor holds only if createDescriptorFor returns that
		// subtype for VariableType.Strings; otherwise it throws ClassCastException. The merge
		// strategy Once and a single-space separator are set for the list.
		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.Strings,VariableRole.Option);
		optionVar.setVariableName("K-means Groups" );
		optionVar.setHelpMsg("K-means Groups");
		optionVar.setCommandParamater("--groups");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);		
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);
		
		optionVar =VariableDescriptor.createDescriptorFor("auto",VariableType.Strings,VariableRole.Option);
		optionVar.setVariableName("K-means Groups Labels");
		optionVar.setHelpMsg("K-means Groups Labels");
		optionVar.setCommandParamater("--groups_names");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);		
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);
		
		// Called after every option of this job has been added to jobDesc.
		VariablesHelper.createAllOptional(jobDesc);
		
	}


	@Override
	protected void createRules() {
				
		
	}
	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName =SCRIPT_NAME + " ";
		// The cast relies on the input registered in createInputs.
		FileVariable inVar =  (FileVariable) getVariable("INPUT_FILES");
		// The script part is the script name, the option string, then " -o ${outputFolder} ". Java
		// leaves the ${outputFolder} text unexpanded for the shell. The last argument,
		// ClusterAnalysis, equals JOB_ID but is written as a literal.
		builder.append(BashHelper.command_withTrack(inVar.$(),progName + getOptionParamatersStrAs$() + 
				" -o " + "${outputFolder}"  + " ","ClusterAnalysis"));

		// Appended after the script command, so the compression step comes later in the builder
		// than the analysis.
		VariablesHelper.addCompressFolderCmd(builder, jobId,
				getVariable("JOB_OUTPUT_FOLDER").$());

	}

	
	

}
