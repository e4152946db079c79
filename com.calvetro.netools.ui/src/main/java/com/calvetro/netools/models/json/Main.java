/*
 * Parses a small inline JSON document of two source/target edge records into a
 * DefaultDirectedWeightedGraph, then prints the resulting vertex and edge sets.
 */
package com.calvetro.netools.models.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.jgrapht.graph.DefaultDirectedWeightedGraph;
import org.jgrapht.graph.DefaultEdge;

public class Main {

	public static void main(String[] args) throws Exception {
		    // Sample JSON representing a directed weighted graph
		    String json = "{\n" +
		            "    \"edges\": [\n" +
		            "        { \"source\": \"A\", \"target\": \"B\" },\n" +
		            "        { \"source\": \"B\", \"target\": \"C\" }\n" +
		            "    ]\n" +
		            "}\n";

		    // Parse JSON into DefaultDirectedWeightedGraph
		    ObjectMapper mapper = new ObjectMapper();
		    // Must come before readValue, because this registration is what attaches
		    // DDWGraphDeserializer to the graph type.
		    mapper.addMixIn(DefaultDirectedWeightedGraph.class, DefaultDirectedWeightedGraphMixin.class);
		    // A raw class literal is passed, so the String and DefaultEdge type arguments are not
		    // checked when the result is assigned.
		    DefaultDirectedWeightedGraph<String, DefaultEdge> graph = mapper.readValue(json, DefaultDirectedWeightedGraph.class);

		    // Print the graph
		    System.out.println("Vertices: " + graph.vertexSet());
		    System.out.println("Edges: " + graph.edgeSet());
	}

}
