package com.calvetro.netools.models.json;

import com.calvetro.netools.models.Edge;
import com.calvetro.netools.models.Node;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;

public class DDWGraph {

	/**
	 * Linear scan over all vertices. Returns null when no vertex has this id, and the first match
	 * when several share it.
	 */
	public static Node getNodeById(DefaultDirectedWeightedGraph<Node, Edge> network, String nodeId) {
		return network.vertexSet().stream().filter(node -> node.getId().equals(nodeId)).findFirst().orElse(null);
	}

	public static void main(String[] args) {
		// Define paths for nodes and edges files

		String nodesFile = "/home/user/Desktop/GPRO/netools/network/test.nodes.csv";
		String edgesFile = "/home/user/Desktop/GPRO/netools/network/test.edges.csv";
		// Create an empty directed weighted network
		DefaultDirectedWeightedGraph<Node, Edge> network = new DefaultDirectedWeightedGraph<>(Edge.class);
		try (Reader reader = new FileReader(nodesFile);
				CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT.withDelimiter(',').withFirstRecordAsHeader());) {
			// Identify node and edge headers directly from CSV headers
			csvParser.getRecords().forEach(record -> {
				// Each node record needs an "ID" column. "Cluster" is optional and copied only
				// when the header has it.
				String id = record.get("ID");
				Node newNode = new Node(id);
				network.addVertex(newNode);
				// isMapped checks the header, so a missing Cluster column is skipped rather than
				// making record.get throw.
				if (record.isMapped("Cluster")) {
					String cluster = record.get("Cluster");
					newNode.setAttribute("Cluster", cluster);
				}
				newNode.setLabel(id);
				newNode.setAttribute("Type", "Variable");
				newNode.setAttribute("Distribution", "Normal");
			});

		} catch (IOException e) {
			// Without the nodes no edge can be placed, so nothing more is read or written.
			e.printStackTrace();
			return;
		}
		// Read edges file (first record is the header)
		try (Reader reader = new FileReader(edgesFile);
				CSVParser csvParser = new CSVParser(reader,
						CSVFormat.DEFAULT.withDelimiter(',').withFirstRecordAsHeader());) {
			// Identify node and edge headers directly from CSV headers
			csvParser.getRecords().forEach(record -> {
				String id = record.get("ID");
				String from = record.get("From");
				String to = record.get("To");
				String score = record.get("Score");
				try {
					// A score that is not a double drops only this edge. The trace is printed and
					// the loop goes on.
					double weightScore = Double.parseDouble(score);
					// Endpoints are looked up among the nodes read above, so the nodes file has to
					// be loaded first.
					Node fromNode = getNodeById(network, from);
					Node toNode = getNodeById(network, to);
					// An endpoint missing from the nodes file drops only this edge, like a bad score.
					if (fromNode == null || toNode == null) {
						System.err.println("Edge " + id + ": unknown node " + (fromNode == null ? from : to));
						return;
					}
					Edge edge = new Edge();
					edge.setWeight(weightScore);
					edge.setId(id);
					// Add edge with score as weight
					network.addEdge(fromNode, toNode, edge);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			});

			String networkPath = "/home/user/Desktop/GPRO/netools/network/test.network.json";
			OutputStream networkStream = new FileOutputStream(networkPath);
			// Unknown JSON properties are ignored when reading instead of failing.
			ObjectMapper mapper = JsonMapper.builder().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false).build();
			// Registered before writeValue, so both the write and the read below go through the mix-in.
			mapper.addMixIn(DefaultDirectedWeightedGraph.class, DefaultDirectedWeightedGraphMixin.class);
			mapper.writeValue(networkStream, network);

			DefaultDirectedWeightedGraph<Node, Edge> graph = mapper.readValue(new FileReader(networkPath),
					new TypeReference<DefaultDirectedWeightedGraph<Node, Edge>>() {
					});
			System.out.println("Read back " + graph.vertexSet().size() + " nodes and " + graph.edgeSet().size() + " edges");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
