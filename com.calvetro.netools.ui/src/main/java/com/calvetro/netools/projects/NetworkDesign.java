package com.calvetro.netools.projects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A named design of the project's networks: the edges that must be in them (whitelist) and the
 * edges that must not (blacklist).
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class NetworkDesign implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An edge between two variables, by variable ID; "*" as To stands for every variable.
	 */
	public record ListEdge(@JsonProperty("from") String from, @JsonProperty("to") String to) implements Serializable {

		@Override
		public String toString() {
			return from + " -> " + to;
		}
	}

	private final String designName;

	@JsonBackReference
	private Project project;

	private List<ListEdge> whitelist = new ArrayList<>();

	private List<ListEdge> blacklist = new ArrayList<>();

	@JsonCreator
	public NetworkDesign(@JsonProperty("designName") String designName) {
		this.designName = designName;
	}

	public String getDesignName() {
		return designName;
	}

	public Project getProject() {
		return project;
	}

	void setProject(Project project) {
		this.project = project;
	}

	public List<ListEdge> getWhitelist() {
		return whitelist;
	}

	public List<ListEdge> getBlacklist() {
		return blacklist;
	}
}
