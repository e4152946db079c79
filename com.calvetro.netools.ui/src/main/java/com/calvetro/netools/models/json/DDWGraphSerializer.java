package com.calvetro.netools.models.json;

import com.calvetro.netools.models.Edge;
import com.calvetro.netools.models.Node;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.WritableTypeId;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import java.io.IOException;
import java.util.Map;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;

/**
 * Writes a DefaultDirectedWeightedGraph as an object with a "nodes" and an "edges" array, the
 * format DDWGraphDeserializer reads:
 *
 * <pre>
 * {
 *   "nodes": [ { "viewerAttributes": { "id": "A", "label": "A", "x": 10.0 }, "customAttributes": { "Cluster": "1" } }, ... ],
 *   "edges": [ { "source": "A", "target": "B", "weight": 0.7, "id": "A_B", "width": 0.7, "arrows": "to",
 *                "customAttributes": { ... } }, ... ]
 * }
 * </pre>
 *
 * A Node is written as its two attribute maps, taken from the Node's own Jackson form. Any other
 * vertex is written as a string, its toString. Edges name their endpoints by node id; an Edge also
 * gets its id, display fields (null ones left out) and custom attributes, and its weight is
 * Edge.getWeight. Other edge types only get source, target and the graph's edge weight.
 */
public class DDWGraphSerializer extends StdSerializer<DefaultDirectedWeightedGraph<?, ?>> {

	private static final long serialVersionUID = 1L;

	static final String NODES = "nodes";
	static final String EDGES = "edges";
	static final String VIEWER_ATTRIBUTES = "viewerAttributes";
	static final String CUSTOM_ATTRIBUTES = "customAttributes";

	public DDWGraphSerializer() {
		super(DefaultDirectedWeightedGraph.class, false);
	}

	@Override
	public void serialize(DefaultDirectedWeightedGraph<?, ?> graph, JsonGenerator gen, SerializerProvider provider)
			throws IOException {
		gen.writeStartObject(graph);
		writeContents(graph, gen, provider);
		gen.writeEndObject();
	}

	@Override
	public void serializeWithType(DefaultDirectedWeightedGraph<?, ?> graph, JsonGenerator gen,
			SerializerProvider provider, TypeSerializer typeSer) throws IOException {
		WritableTypeId typeId = typeSer.writeTypePrefix(gen, typeSer.typeId(graph, JsonToken.START_OBJECT));
		writeContents(graph, gen, provider);
		typeSer.writeTypeSuffix(gen, typeId);
	}

	private <V, E> void writeContents(Graph<V, E> graph, JsonGenerator gen, SerializerProvider provider)
			throws IOException {
		gen.writeArrayFieldStart(NODES);
		for (V vertex : graph.vertexSet()) {
			if (vertex instanceof Node) {
				writeNode((Node) vertex, gen, provider);
			} else {
				gen.writeString(vertexId(vertex));
			}
		}
		gen.writeEndArray();

		gen.writeArrayFieldStart(EDGES);
		for (E edge : graph.edgeSet()) {
			gen.writeStartObject();
			gen.writeStringField("source", vertexId(graph.getEdgeSource(edge)));
			gen.writeStringField("target", vertexId(graph.getEdgeTarget(edge)));
			if (edge instanceof Edge) {
				writeEdge((Edge) edge, gen, provider);
			} else {
				gen.writeNumberField("weight", graph.getEdgeWeight(edge));
			}
			gen.writeEndObject();
		}
		gen.writeEndArray();
	}

	/**
	 * Node keeps its attributes in private maps that Jackson reads through the fields, so the node
	 * is serialized into a buffer first and only the two maps are copied out; the extra properties
	 * Jackson finds through the public is-getters are dropped.
	 */
	private void writeNode(Node node, JsonGenerator gen, SerializerProvider provider) throws IOException {
		TokenBuffer buffer = provider.bufferForValueConversion();
		provider.defaultSerializeValue(node, buffer);
		gen.writeStartObject();
		try (JsonParser parser = buffer.asParserOnFirstToken()) {
			while (parser.nextToken() == JsonToken.FIELD_NAME) {
				String name = parser.currentName();
				parser.nextToken();
				if (VIEWER_ATTRIBUTES.equals(name) || CUSTOM_ATTRIBUTES.equals(name)) {
					gen.writeFieldName(name);
					gen.copyCurrentStructure(parser);
				} else {
					parser.skipChildren();
				}
			}
		}
		gen.writeEndObject();
	}

	private void writeEdge(Edge edge, JsonGenerator gen, SerializerProvider provider) throws IOException {
		gen.writeNumberField("weight", edge.getWeight());
		writeIfSet(gen, "id", edge.getId());
		writeIfSet(gen, "label", edge.getLabel());
		writeIfSet(gen, "color", edge.getColor());
		writeIfSet(gen, "dashes", edge.getDashes());
		gen.writeNumberField("width", edge.getWidth());
		writeIfSet(gen, "arrows", edge.getArrows());
		writeIfSet(gen, "smooth", edge.getSmooth());
		Map<String, Object> attributes = edge.getAttributes();
		if (!attributes.isEmpty()) {
			gen.writeFieldName(CUSTOM_ATTRIBUTES);
			provider.defaultSerializeValue(attributes, gen);
		}
	}

	private static void writeIfSet(JsonGenerator gen, String name, String value) throws IOException {
		if (value != null) {
			gen.writeStringField(name, value);
		}
	}

	static String vertexId(Object vertex) {
		return vertex instanceof Node ? ((Node) vertex).getId() : String.valueOf(vertex);
	}
}
