package com.calvetro.netools.models;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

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
	 * without a project behind it.
	 * <p>
	 * Nodes file: header row with a "VariableID" column (the node id, also used as label); every
	 * other column becomes a string attribute of the node.
	 * <p>
	 * Edges file: header row with "from", "to" and "score" columns and an optional "id" column that
	 * is only used in log messages. The score becomes the weight and the width of the edge, arrows
	 * are set to "to", the edge id is from + "_" + to, and every other column becomes a string
	 * attribute. A row whose score is not a number is logged and skipped.
	 *
	 * @throws IOException if a file cannot be read, a required column is missing, or an edge names
	 *                     a node that is not in the nodes file
	 */
	public static DirectedWeightedNetwork fromCSV(String nodesFile, String edgesFile) throws IOException {
		DirectedWeightedNetwork network = new DirectedWeightedNetwork();

		try (Reader reader = openCsv(nodesFile);
				CSVParser csvParser = CSV_FORMAT.parse(reader)) {
			requireColumns(csvParser, nodesFile, "VariableID");
			for (CSVRecord record : csvParser) {
				String id = record.get("VariableID");
				logger.debug("Node : " + id);
				Node node = network.addNode(id);
				// toMap only holds the columns this record has, so a short row cannot throw here.
				for (Map.Entry<String, String> column : record.toMap().entrySet()) {
					if (!column.getKey().equals("VariableID")) {
						node.setAttribute(column.getKey(), column.getValue());
					}
				}
			}
		}

		try (Reader reader = openCsv(edgesFile);
				CSVParser csvParser = CSV_FORMAT.parse(reader)) {
			requireColumns(csvParser, edgesFile, "from", "to", "score");
			for (CSVRecord record : csvParser) {
				String from = record.get("from");
				String to = record.get("to");
				String score = record.get("score");
				String id = record.isMapped("id") && record.isSet("id") && !record.get("id").isEmpty() ? record.get("id")
						: from + "_" + to;
				logger.debug("Edge : " + from + " -> " + to + " with score (" + score + ")");
				double weight;
				try {
					weight = Double.parseDouble(score);
				} catch (NumberFormatException e) {
					logger.error("Invalid score format for edge " + id + ": " + score, e);
					continue;
				}
				Edge edge = network.addEdge(from, to, weight);
				if (edge == null) {
					throw new IOException("Edge " + id + " in " + edgesFile + " refers to a node that is not in "
							+ nodesFile + ": " + from + " -> " + to);
				}
				edge.setArrows("to");
				edge.setWidth(weight);
				for (Map.Entry<String, String> column : record.toMap().entrySet()) {
					String key = column.getKey();
					if (!key.equals("from") && !key.equals("to") && !key.equals("score") && !key.equals("id")) {
						edge.setAttribute(key, column.getValue());
					}
				}
			}
		}
		return network;
	}

	/**
	 * Opens a UTF-8 file and skips a leading byte order mark, which would otherwise become part of
	 * the first header name.
	 */
	private static Reader openCsv(String file) throws IOException {
		BufferedReader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8);
		reader.mark(1);
		if (reader.read() != '\uFEFF') {
			reader.reset();
		}
		return reader;
	}

	private static void requireColumns(CSVParser csvParser, String file, String... columns) throws IOException {
		for (String column : columns) {
			if (!csvParser.getHeaderMap().containsKey(column)) {
				throw new IOException("Column \"" + column + "\" missing from the header of " + file);
			}
		}
	}
}
