package com.calvetro.netools.models.json;

import com.calvetro.netools.models.Edge;
import com.calvetro.netools.models.Node;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the object DDWGraphSerializer writes, a "nodes" and an "edges" array, back into a
 * DefaultDirectedWeightedGraph.
 * <p>
 * The vertex and edge classes come from the declared type. For DefaultDirectedWeightedGraph&lt;Node,
 * Edge&gt;, as in DirectedWeightedNetwork, vertices are Nodes rebuilt through their setters and edges
 * are Edges. A String vertex type, or a raw DefaultDirectedWeightedGraph as in Main, gives the node
 * ids as vertices and DefaultEdge edges. A declared concrete edge class is used as it is.
 * <p>
 * "nodes" may be missing, and an entry may be just an id string or a flat object of viewer
 * attributes instead of {"viewerAttributes": ..., "customAttributes": ...}. An edge endpoint that
 * is not among the nodes is added as a new node with that id. A missing "weight" gives the JGraphT
 * default of 1.0, and an Edge without "id" gets source + "_" + target, as NetworkModel.addEdge
 * does.
 */
public class DDWGraphDeserializer extends StdDeserializer<DefaultDirectedWeightedGraph<?, ?>>
		implements ContextualDeserializer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(DDWGraphDeserializer.class);

	/**
	 * True to build Node vertices, false for the node id strings.
	 */
	private final boolean nodeVertices;
	private final Class<?> edgeClass;

	/**
	 * Before createContextual picks the classes from the declared type it reads like a raw graph:
	 * String vertices and DefaultEdge edges.
	 */
	public DDWGraphDeserializer() {
		this(false, DefaultEdge.class);
	}

	protected DDWGraphDeserializer(boolean nodeVertices, Class<?> edgeClass) {
		super(DefaultDirectedWeightedGraph.class);
		this.nodeVertices = nodeVertices;
		this.edgeClass = edgeClass;
	}

	@Override
	public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property)
			throws JsonMappingException {
		JavaType type = ctxt.getContextualType();
		if (type == null && property != null) {
			type = property.getType();
		}
		if (type == null) {
			return this;
		}
		if (!type.getRawClass().isAssignableFrom(DefaultDirectedWeightedGraph.class)) {
			return ctxt.reportBadDefinition(type, "DDWGraphDeserializer only builds DefaultDirectedWeightedGraph, not "
					+ type.getRawClass().getName());
		}
		JavaType[] parameters = type.findTypeParameters(DefaultDirectedWeightedGraph.class);
		Class<?> vertexType = parameters.length == 2 ? parameters[0].getRawClass() : Object.class;
		Class<?> edgeType = parameters.length == 2 ? parameters[1].getRawClass() : Object.class;

		boolean nodes;
		if (vertexType == Object.class || vertexType == String.class) {
			nodes = false;
		} else if (vertexType.isAssignableFrom(Node.class)) {
			nodes = true;
		} else {
			return ctxt.reportBadDefinition(type, "Unsupported vertex type " + vertexType.getName()
					+ ", expected Node or String");
		}

		Class<?> edges;
		if (edgeType == Object.class) {
			edges = nodes ? Edge.class : DefaultEdge.class;
		} else if (isInstantiable(edgeType)) {
			edges = edgeType;
		} else if (edgeType.isAssignableFrom(Edge.class)) {
			edges = Edge.class;
		} else {
			return ctxt.reportBadDefinition(type, "Edge type " + edgeType.getName()
					+ " cannot be instantiated with a no-argument constructor");
		}

		if (nodes == nodeVertices && edges == edgeClass) {
			return this;
		}
		return new DDWGraphDeserializer(nodes, edges);
	}

	private static boolean isInstantiable(Class<?> type) {
		if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
			return false;
		}
		try {
			type.getDeclaredConstructor();
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	@Override
	public DefaultDirectedWeightedGraph<?, ?> deserialize(JsonParser p, DeserializationContext ctxt)
			throws IOException {
		JsonNode root = ctxt.readTree(p);
		if (!root.isObject()) {
			return ctxt.reportInputMismatch(this, "Expected a JSON object with \"%s\" and \"%s\" for a graph, got %s",
					DDWGraphSerializer.NODES, DDWGraphSerializer.EDGES, root.getNodeType());
		}
		DefaultDirectedWeightedGraph<Object, Object> graph = new DefaultDirectedWeightedGraph<>(edgeClass);

		// Vertices by id; JGraphT itself only finds a vertex by equality.
		Map<String, Object> vertices = new HashMap<>();
		for (JsonNode entry : array(root, DDWGraphSerializer.NODES, ctxt)) {
			Object vertex = nodeVertices ? readNode(entry, ctxt) : readNodeId(entry, ctxt);
			String id = DDWGraphSerializer.vertexId(vertex);
			if (vertices.putIfAbsent(id, vertex) != null) {
				logger.warn("Duplicate node id " + id + ", only the first one is kept");
				continue;
			}
			graph.addVertex(vertex);
		}

		for (JsonNode entry : array(root, DDWGraphSerializer.EDGES, ctxt)) {
			if (!entry.isObject()) {
				return ctxt.reportInputMismatch(this, "Edge entry is not an object: %s", entry);
			}
			String source = requiredText(entry, "source", ctxt);
			String target = requiredText(entry, "target", ctxt);
			Object sourceVertex = vertices.computeIfAbsent(source, this::newVertex);
			Object targetVertex = vertices.computeIfAbsent(target, this::newVertex);
			graph.addVertex(sourceVertex);
			graph.addVertex(targetVertex);

			Object edge = graph.getEdgeSupplier().get();
			if (!graph.addEdge(sourceVertex, targetVertex, edge)) {
				logger.warn("Duplicate edge " + source + " -> " + target + ", only the first one is kept");
				continue;
			}
			JsonNode weightNode = entry.get("weight");
			double weight = weightNode == null || weightNode.isNull() ? Graph.DEFAULT_EDGE_WEIGHT
					: number(weightNode, "weight", ctxt);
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

	private JsonNode array(JsonNode root, String name, DeserializationContext ctxt) throws IOException {
		JsonNode array = root.path(name);
		if (!array.isMissingNode() && !array.isNull() && !array.isArray()) {
			return ctxt.reportInputMismatch(this, "\"%s\" must be an array", name);
		}
		return array;
	}

	private String readNodeId(JsonNode entry, DeserializationContext ctxt) throws IOException {
		if (entry.isTextual()) {
			return entry.asText();
		}
		if (!entry.isObject()) {
			return ctxt.reportInputMismatch(this, "Node entry is neither an id nor an object: %s", entry);
		}
		JsonNode viewer = entry.has(DDWGraphSerializer.VIEWER_ATTRIBUTES)
				? entry.get(DDWGraphSerializer.VIEWER_ATTRIBUTES)
				: entry;
		return requiredText(viewer, "id", ctxt);
	}

	/**
	 * Rebuilds a Node through its setters, so each viewer attribute gets the Java type its getter
	 * casts to even when the JSON has, say, 100 where a double is read. Values equal to a Node
	 * default are not stored again, which the getters and toJson do not tell apart from an unset
	 * value.
	 */
	private Node readNode(JsonNode entry, DeserializationContext ctxt) throws IOException {
		if (entry.isTextual()) {
			return new Node(entry.asText());
		}
		String id = readNodeId(entry, ctxt);
		JsonNode viewer = entry.has(DDWGraphSerializer.VIEWER_ATTRIBUTES)
				? entry.get(DDWGraphSerializer.VIEWER_ATTRIBUTES)
				: entry;
		Node node = new Node();
		node.setId(id);
		for (Map.Entry<String, JsonNode> attribute : viewer.properties()) {
			String key = attribute.getKey();
			JsonNode value = attribute.getValue();
			if (value.isNull() || key.equals("id") || key.equals(DDWGraphSerializer.CUSTOM_ATTRIBUTES)) {
				continue;
			}
			try {
				setViewerAttribute(node, key, value);
			} catch (IllegalArgumentException e) {
				logger.warn("Node " + id + ": ignoring viewer attribute " + key + " = " + value + " (" + e.getMessage()
						+ ")");
			}
		}
		JsonNode custom = entry.get(DDWGraphSerializer.CUSTOM_ATTRIBUTES);
		if (custom != null && custom.isObject()) {
			for (Map.Entry<String, JsonNode> attribute : custom.properties()) {
				if (!attribute.getValue().isNull()) {
					node.setAttribute(attribute.getKey(), ctxt.readTreeAsValue(attribute.getValue(), Object.class));
				}
			}
		}
		return node;
	}

	private static void setViewerAttribute(Node node, String key, JsonNode value) {
		switch (key) {
		case "label":
			node.setLabel(text(value));
			break;
		case "borderWidth":
			node.setBorderWidth(integer(value));
			break;
		case "borderWidthSelected":
			node.setBorderWidthSelected(integer(value));
			break;
		case "opacity":
			node.setOpacity(decimal(value));
			break;
		case "group":
			node.setGroup(text(value));
			break;
		case "hidden":
			node.setHidden(bool(value));
			break;
		case "labelHighlightBold":
			node.setLabelHighlightBold(bool(value));
			break;
		case "level":
			node.setLevel(integer(value));
			break;
		case "mass":
			node.setMass(decimal(value));
			break;
		case "shape":
			node.setShape(text(value));
			break;
		case "physics":
			node.setPhysics(bool(value));
			break;
		case "size":
			node.setSize(integer(value));
			break;
		case "title":
			node.setTitle(text(value));
			break;
		case "value":
			node.setValue(decimal(value));
			break;
		case "x":
			node.setX(decimal(value));
			break;
		case "y":
			node.setY(decimal(value));
			break;
		case "color":
			node.setColor(text(value));
			break;
		case "colorBorder":
			node.setColorBorder(text(value));
			break;
		case "colorHighlight":
			node.setColorHighlight(text(value));
			break;
		case "colorHighlightBorder":
			node.setColorHighlightBorder(text(value));
			break;
		case "colorHover":
			node.setColorHover(text(value));
			break;
		case "colorHoverBorder":
			node.setColorHoverBorder(text(value));
			break;
		default:
			throw new IllegalArgumentException("not a Node viewer attribute");
		}
	}

	private void readEdge(Edge edge, JsonNode entry, String source, String target, double weight,
			DeserializationContext ctxt) throws IOException {
		edge.setSource(source);
		edge.setTarget(target);
		edge.setWeight(weight);
		edge.setId(entry.path("id").isTextual() ? entry.get("id").asText() : source + "_" + target);
		if (entry.path("label").isTextual()) {
			edge.setLabel(entry.get("label").asText());
		}
		if (entry.path("color").isTextual()) {
			edge.setColor(entry.get("color").asText());
		}
		if (entry.path("dashes").isTextual()) {
			edge.setDashes(entry.get("dashes").asText());
		}
		if (entry.hasNonNull("width")) {
			edge.setWidth(number(entry.get("width"), "width", ctxt));
		}
		if (entry.path("arrows").isTextual()) {
			edge.setArrows(entry.get("arrows").asText());
		}
		if (entry.path("smooth").isTextual()) {
			edge.setSmooth(entry.get("smooth").asText());
		}
		JsonNode custom = entry.get(DDWGraphSerializer.CUSTOM_ATTRIBUTES);
		if (custom != null && custom.isObject()) {
			for (Map.Entry<String, JsonNode> attribute : custom.properties()) {
				if (!attribute.getValue().isNull()) {
					edge.setAttribute(attribute.getKey(), ctxt.readTreeAsValue(attribute.getValue(), Object.class));
				}
			}
		}
	}

	private String requiredText(JsonNode object, String name, DeserializationContext ctxt) throws IOException {
		JsonNode value = object.get(name);
		if (value == null || !value.isValueNode() || value.isNull()) {
			return ctxt.reportInputMismatch(this, "Missing \"%s\" in %s", name, object);
		}
		return value.asText();
	}

	private double number(JsonNode value, String name, DeserializationContext ctxt) throws IOException {
		try {
			return decimal(value);
		} catch (IllegalArgumentException e) {
			return ctxt.reportInputMismatch(this, "\"%s\" is not a number: %s", name, value);
		}
	}

	private static String text(JsonNode value) {
		if (!value.isTextual()) {
			throw new IllegalArgumentException("expected a string");
		}
		return value.asText();
	}

	/**
	 * Numbers, and strings such as "NaN" that Jackson writes for non-finite doubles.
	 */
	private static double decimal(JsonNode value) {
		if (value.isNumber()) {
			return value.doubleValue();
		}
		if (value.isTextual()) {
			return Double.parseDouble(value.asText().trim());
		}
		throw new IllegalArgumentException("expected a number");
	}

	private static int integer(JsonNode value) {
		if (value.isIntegralNumber() && value.canConvertToInt()) {
			return value.intValue();
		}
		double number = decimal(value);
		if (number != Math.rint(number) || number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("expected an integer");
		}
		return (int) number;
	}

	private static boolean bool(JsonNode value) {
		if (value.isBoolean()) {
			return value.booleanValue();
		}
		if (value.isTextual() && (value.asText().equals("true") || value.asText().equals("false"))) {
			return Boolean.parseBoolean(value.asText());
		}
		throw new IllegalArgumentException("expected a boolean");
	}
}
