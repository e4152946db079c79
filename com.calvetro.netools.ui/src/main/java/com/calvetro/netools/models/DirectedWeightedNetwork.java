package com.calvetro.netools.models;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Directed network whose edges carry a weight, backed by a JGraphT DefaultDirectedWeightedGraph:
 * at most one edge per ordered pair of nodes, self loops allowed. Saved under the type name
 * "DirectedWeightedGraph"; the graph goes through DDWGraphSerializer and DDWGraphDeserializer, so
 * the mapper must have DefaultDirectedWeightedGraphMixin registered.
 */
public class DirectedWeightedNetwork extends NetworkModel {
	private static final Logger logger = LoggerFactory.getLogger(DirectedWeightedNetwork.class);

	/**
	 * Same layout as the files NetworkModel.createNetwork reads: comma separated, the first record
	 * is the header.
	 */
	private static final CSVFormat CSV_FORMAT = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true)
			.get();

	/**
	 * Written to JSON as the "graph" property. An explicit null in a file keeps the empty graph
	 * instead of leaving the network without one.
	 */
	@JsonSetter(nulls = Nulls.SKIP)
	private DefaultDirectedWeightedGraph<Node, Edge> graph = new DefaultDirectedWeightedGraph<>(Edge.class);

	public DirectedWeightedNetwork() {
		super(GraphType.DIRECTED);
	}

	@Override
	protected Graph<Node, Edge> getGraph() {
		return graph;
	}

	/**
	 * Adds an edge between two existing nodes, found by id, and gives it the weight both on the
	 * Edge and in the JGraphT graph. Returns null, like addEdge(String, String), when either id is
	 * unknown. A second edge between the same ordered pair is not added to the graph; the returned
	 * edge is then detached and only carries the weight.
	 */
	public Edge addEdge(String fromNodeId, String toNodeId, double weight) {
		Edge edge = addEdge(fromNodeId, toNodeId);
		if (edge == null) {
			return null;
		}
		edge.setWeight(weight);
		if (graph.containsEdge(edge)) {
			graph.setEdgeWeight(edge, weight);
		} else {
			logger.warn("Edge " + edge.getId() + " already exists, the new one was not added");
		}
		return edge;
	}

	/**
	 * Reads a network from two local CSV files in the format NetworkModel.createNetwork reads,
	 * without a project behind it: nodes with a "VariableID" column, every other column a string
	 * attribute; edges with "from", "to" and "score" (the weight and the width), every other column
	 * but "id" a string attribute. A row whose score is not a number is logged and skipped.
	 */
	public static DirectedWeightedNetwork fromCSV(String nodesFile, String edgesFile) throws IOException {
		DirectedWeightedNetwork network = new DirectedWeightedNetwork();
		try (Reader reader = Files.newBufferedReader(Paths.get(nodesFile)); CSVParser csvParser = CSV_FORMAT.parse(reader)) {
			for (CSVRecord record : csvParser) {
				Node node = network.addNode(record.get("VariableID"));
				record.toMap().forEach((key, value) -> {
					if (!key.equals("VariableID")) {
						node.setAttribute(key, value);
					}
				});
			}
		}
		try (Reader reader = Files.newBufferedReader(Paths.get(edgesFile)); CSVParser csvParser = CSV_FORMAT.parse(reader)) {
			for (CSVRecord record : csvParser) {
				String score = record.get("score");
				double weight;
				try {
					weight = Double.parseDouble(score);
				} catch (NumberFormatException e) {
					logger.error("Invalid score format for edge " + record.get("from") + "_" + record.get("to") + ": " + score);
					continue;
				}
				Edge edge = network.addEdge(record.get("from"), record.get("to"), weight);
				edge.setArrows("to");
				edge.setWidth(weight);
				record.toMap().forEach((key, value) -> {
					if (!List.of("from", "to", "score", "id").contains(key)) {
						edge.setAttribute(key, value);
					}
				});
			}
		}
		return network;
	}
}
