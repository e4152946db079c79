/*
 * Describes one network of a project by its name, ID and directedness. createNetwork first links a
 * new Network to its project, because its folder comes from the project. It then has NetworkModel
 * read the nodes and edges files and save the model, and only after that adds the network to the
 * project. The project field is a Jackson back reference, so it is not written when the network is
 * serialized.
 */
package com.calvetro.netools.projects;

import java.io.Serializable;

import org.eclipse.core.runtime.IProgressMonitor;

import com.calvetro.netools.models.NetworkModel;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A network of the project, kept in networks/&lt;networkID&gt;: the nodes and edges CSV files it was
 * made from and its model saved as &lt;networkName&gt;.network.json.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class Network implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String networkName;
	private final String networkID;
	private final boolean directed;

	@JsonBackReference
	private Project project;

	/**
	 * Jackson builds a Network from the three stored properties through this constructor, and
	 * project stays null until setProject is called.
	 */
	@JsonCreator
	public Network(@JsonProperty("networkName") String networkName, @JsonProperty("networkID") String networkID,
			@JsonProperty("directed") boolean directed) {
		this.networkName = networkName;
		this.networkID = networkID;
		this.directed = directed;
	}

	/**
	 * Builds the model from &lt;network dir&gt;/&lt;id&gt;.nodes.csv and .edges.csv, saves it and adds
	 * the network to the project.
	 */
	public static Network createNetwork(Project project, String networkName, String networkID, boolean directed,
			IProgressMonitor monitor) {
		// setProject must run before getNetworkDirectory, which asks the project for the folder;
		// on a null project that call would throw NullPointerException.
		Network network = new Network(networkName, networkID, directed);
		network.setProject(project);
		String directory = network.getNetworkDirectory();
		// For the ID net1, the files read are <dir>/net1.nodes.csv and <dir>/net1.edges.csv.
		NetworkModel model = NetworkModel.createNetwork(network, directory + "/" + networkID + ".nodes.csv",
				directory + "/" + networkID + ".edges.csv", directed, monitor);
		model.saveNetwork(monitor);
		// The network joins the project only once its model is built and saved; if either call
		// throws, the project is left unchanged.
		project.addNetwork(network);
		return network;
	}

	public String getNetworkName() {
		return networkName;
	}

	public String getNetworkID() {
		return networkID;
	}

	public boolean isDirected() {
		return directed;
	}

	public Project getProject() {
		return project;
	}

	void setProject(Project project) {
		this.project = project;
	}

	public String getNetworkDirectory() {
		return project.getNetworkDirectory(networkID);
	}
}
