package com.calvetro.netools.models.json;

import com.calvetro.netools.models.Edge;
import com.calvetro.netools.models.Node;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;
import org.jgrapht.graph.DefaultWeightedEdge;

/**
 * Reads the object DDWGraphSerializer writes, a "nodes" and an "edges" array, back into a
 * DefaultDirectedWeightedGraph.
 * <p>
 * For DefaultDirectedWeightedGraph&lt;Node, Edge&gt;, as in DirectedWeightedNetwork, vertices are
 * Nodes rebuilt through their setters and edges are Edges. Any other declared vertex type, or a raw
 * DefaultDirectedWeightedGraph as in Main, gives the node ids as vertices and DefaultWeightedEdge
 * edges, which hold their own ends.
 * <p>
 * "nodes" may be missing: an edge endpoint that is not among the nodes is added as a new node with
 * that id. A missing "weight" gives the JGraphT default of 1.0, and an Edge without "id" gets
 * source + "_" + target, as NetworkModel.addEdge does.
 */
public class DDWGraphDeserializer extends StdDeserializer<DefaultDirectedWeightedGraph<?, ?>>
		implements ContextualDeserializer {

	private static final long serialVersionUID = 1L;

	/**
	 * True to build Node vertices and Edge edges, false for the node id strings and
	 * DefaultWeightedEdge.
	 */
	private final boolean nodeVertices;

	public DDWGraphDeserializer() {
		this(false);
	}

	protected DDWGraphDeserializer(boolean nodeVertices) {
		super(DefaultDirectedWeightedGraph.class);
		this.nodeVertices = nodeVertices;
	}

	@Override
	public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) {
		JavaType type = ctxt.getContextualType() != null ? ctxt.getContextualType()
				: property != null ? property.getType() : null;
		JavaType[] parameters = type == null ? new JavaType[0]
				: type.findTypeParameters(DefaultDirectedWeightedGraph.class);
		Class<?> vertexType = parameters.length == 2 ? parameters[0].getRawClass() : Object.class;
		boolean nodes = vertexType != Object.class && vertexType.isAssignableFrom(Node.class);
		return nodes == nodeVertices ? this : new DDWGraphDeserializer(nodes);
	}

	@Override
	public DefaultDirectedWeightedGraph<?, ?> deserialize(JsonParser p, DeserializationContext ctxt)
			throws IOException {
		JsonNode root = ctxt.readTree(p);
		DefaultDirectedWeightedGraph<Object, Object> graph = new DefaultDirectedWeightedGraph<>(
				nodeVertices ? Edge.class : DefaultWeightedEdge.class);

		// Vertices by id; JGraphT itself only finds a vertex by equality.
		Map<String, Object> vertices = new HashMap<>();
		for (JsonNode entry : root.path(DDWGraphSerializer.NODES)) {
			Object vertex = nodeVertices ? readNode(entry, ctxt) : readNodeId(entry);
			if (vertices.putIfAbsent(DDWGraphSerializer.vertexId(vertex), vertex) == null) {
				graph.addVertex(vertex);
			}
		}

		for (JsonNode entry : root.path(DDWGraphSerializer.EDGES)) {
			String source = entry.path("source").asText();
			String target = entry.path("target").asText();
			Object sourceVertex = vertices.computeIfAbsent(source, this::newVertex);
			Object targetVertex = vertices.computeIfAbsent(target, this::newVertex);
			graph.addVertex(sourceVertex);
			graph.addVertex(targetVertex);
			Object edge = graph.addEdge(sourceVertex, targetVertex);
			if (edge == null) {
				continue;
			}
			double weight = entry.path("weight").asDouble(Graph.DEFAULT_EDGE_WEIGHT);
			graph.setEdgeWeight(edge, weight);
			if (edge instanceof Edge) {
				readEdge((Edge) edge, entry, source, target, weight, ctxt);
			}
		}
		return graph;
	}

	@Override
	public Object deserializeWithType(JsonParser p, DeserializationContext ctxt, TypeDeserializer typeDeserializer)
			throws IOException {
		return typeDeserializer.deserializeTypedFromObject(p, ctxt);
	}

	private Object newVertex(String id) {
		return nodeVertices ? new Node(id) : id;
	}

	private static String readNodeId(JsonNode entry) {
		return entry.isTextual() ? entry.asText()
				: entry.path(DDWGraphSerializer.VIEWER_ATTRIBUTES).path("id").asText();
	}

	/**
	 * Rebuilds a Node through its setters, so each viewer attribute gets the Java type its getter
	 * casts to even when the JSON has, say, 100 where a double is read.
	 */
	private static Node readNode(JsonNode entry, DeserializationContext ctxt) throws IOException {
		Node node = new Node(readNodeId(entry));
		JsonNode viewer = entry.path(DDWGraphSerializer.VIEWER_ATTRIBUTES);
		for (Map.Entry<String, JsonNode> attribute : viewer.properties()) {
			if (!attribute.getValue().isNull()) {
				setViewerAttribute(node, attribute.getKey(), attribute.getValue());
			}
		}
		readCustomAttributes(entry, ctxt, node::setAttribute);
		return node;
	}

	private static void setViewerAttribute(Node node, String key, JsonNode value) {
		switch (key) {
		case "label" -> node.setLabel(value.asText());
		case "borderWidth" -> node.setBorderWidth(value.asInt());
		case "borderWidthSelected" -> node.setBorderWidthSelected(value.asInt());
		case "opacity" -> node.setOpacity(value.asDouble());
		case "group" -> node.setGroup(value.asText());
		case "hidden" -> node.setHidden(value.asBoolean());
		case "labelHighlightBold" -> node.setLabelHighlightBold(value.asBoolean());
		case "level" -> node.setLevel(value.asInt());
		case "mass" -> node.setMass(value.asDouble());
		case "shape" -> node.setShape(value.asText());
		case "physics" -> node.setPhysics(value.asBoolean());
		case "size" -> node.setSize(value.asInt());
		case "title" -> node.setTitle(value.asText());
		case "value" -> node.setValue(value.asDouble());
		case "x" -> node.setX(value.asDouble());
		case "y" -> node.setY(value.asDouble());
		case "color" -> node.setColor(value.asText());
		case "colorBorder" -> node.setColorBorder(value.asText());
		case "colorHighlight" -> node.setColorHighlight(value.asText());
		case "colorHighlightBorder" -> node.setColorHighlightBorder(value.asText());
		case "colorHover" -> node.setColorHover(value.asText());
		case "colorHoverBorder" -> node.setColorHoverBorder(value.asText());
		default -> {
			// "id" is set by the constructor; other keys are not Node viewer attributes
		}
		}
	}

	private static void readEdge(Edge edge, JsonNode entry, String source, String target, double weight,
			DeserializationContext ctxt) throws IOException {
		edge.setSource(source);
		edge.setTarget(target);
		edge.setWeight(weight);
		edge.setId(entry.hasNonNull("id") ? entry.get("id").asText() : source + "_" + target);
		if (entry.hasNonNull("label")) {
			edge.setLabel(entry.get("label").asText());
		}
		if (entry.hasNonNull("color")) {
			edge.setColor(entry.get("color").asText());
		}
		if (entry.hasNonNull("dashes")) {
			edge.setDashes(entry.get("dashes").asText());
		}
		if (entry.hasNonNull("width")) {
			edge.setWidth(entry.get("width").asDouble());
		}
		if (entry.hasNonNull("arrows")) {
			edge.setArrows(entry.get("arrows").asText());
		}
		if (entry.hasNonNull("smooth")) {
			edge.setSmooth(entry.get("smooth").asText());
		}
		readCustomAttributes(entry, ctxt, edge::setAttribute);
	}

	private interface AttributeSetter {
		void set(String key, Object value);
	}

	private static void readCustomAttributes(JsonNode entry, DeserializationContext ctxt, AttributeSetter setter)
			throws IOException {
		for (Map.Entry<String, JsonNode> attribute : entry.path(DDWGraphSerializer.CUSTOM_ATTRIBUTES).properties()) {
			if (!attribute.getValue().isNull()) {
				setter.set(attribute.getKey(), ctxt.readTreeAsValue(attribute.getValue(), Object.class));
			}
		}
	}
}
