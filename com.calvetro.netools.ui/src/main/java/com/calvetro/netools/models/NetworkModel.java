/*
 * Keeps a network as a graph of Node and Edge objects that a subclass supplies through getGraph,
 * and moves it between CSV input, Jackson JSON files in the project's remote storage, and JSON
 * node and edge lists. The Network-based createNetwork reads the nodes CSV before the edges CSV,
 * so each edge row can find its end nodes by id. saveNetwork and loadNetwork write and read the
 * whole model under the linked Network's directory. That link is not serialized: it must be set
 * before saving, and loadNetwork sets it after reading. getNodeModel and getEdgeModel gather
 * attribute names across all nodes or edges into two shared sets.
 */
package com.calvetro.netools.models;

import com.calvetro.netools.models.json.DefaultDirectedWeightedGraphMixin;
import com.calvetro.netools.projects.Network;
import com.calvetro.netools.projects.Project;
import com.calvetro.netools.projects.RemoteStorage;
import com.calvetro.netools.projects.Variable;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;
import org.jgrapht.graph.SimpleGraph;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jackson writes a "type" property naming the subtype and uses networkID as the object id. Fields
 * are read and written directly, getters are ignored, and null fields are left out of the JSON.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = SimpleGraph.class, name = "SimpleGraph"),
    @JsonSubTypes.Type(value = DirectedWeightedNetwork.class, name = "DirectedWeightedGraph")
})
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "networkID")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class NetworkModel {
    private static final Logger logger = LoggerFactory.getLogger(NetworkModel.class);


    protected String networkID;  // Unique identifier for the network
    protected String networkName;
    // Only records direction; the Network-based createNetwork builds a DirectedWeightedNetwork in
    // both cases and uses the flag here and for edge arrows.
    protected GraphType graphType;

    public NetworkModel(GraphType graphType) {
        this.graphType = graphType;
    }

    // Subclasses supply the graph; every query, export and CSV import in this class goes through
    // it.
    protected abstract Graph<Node, Edge> getGraph() ;

    // Both sets are cleared and rebuilt on every call to getNodeModel or getEdgeModel; a caller
    // holding the returned set sees it change on the next call.
    Set<String> nodesModel = new HashSet<>();
    // Field auto-detection puts both sets into the saved JSON as well, holding whatever the last
    // getNodeModel or getEdgeModel call left in them.
    Set<String> edgesModel = new HashSet<>();


    // As a transient field it is not written by Jackson, so a model read from JSON has no Network
    // until setNetwork is called.
    transient Network network;

    public void setNetwork(Network network) {
        this.network = network;
    }

    // Method to add a new node to the network
    public Node addNode(String nodeId) {
        Node node = new Node(nodeId);
        getGraph().addVertex(node);
        return node;
    }


    // Method to add a new edge to the network
    public Edge addEdge(Node fromNode, Node toNode) {

        // Lets the id-based overload return null when either id matches no node, instead of adding
        // an edge with a missing end.
        if (fromNode == null || toNode == null) {
            return null;
        }
        Edge edge = new Edge();
        edge.setSource(fromNode.getId());
        edge.setTarget(toNode.getId());
        // The id joins the two node ids, so an edge from "A" to "B" gets the id "A_B".
        edge.setId(fromNode.getId() + "_" + toNode.getId());
        getGraph().addEdge(fromNode, toNode, edge);
        return edge;
    }

    public void setEdgeWeight(Edge edge, double weight) {
        edge.setWeight(weight);
    }

    // Scans the vertices in order and returns the first whose id equals nodeId, or null when none
    // matches.
    public Node getNodeById(String nodeId) {
        return getGraph().vertexSet().stream()
                .filter(node -> node.getId().equals(nodeId))
                .findFirst()
                .orElse(null);

    }

    public Edge addEdge(String fromNodeId, String toNodeId) {
        Node fromNode = getNodeById(fromNodeId);
        Node toNode = getNodeById(toNodeId);

        return addEdge(fromNode, toNode);
    }

    public JSONObject getJsonData() {
        JSONArray nodesArray = new JSONArray();
        JSONArray edgesArray = new JSONArray();

        for (INode node : getGraph().vertexSet()) {
            nodesArray.put(node.toJson());
        }

        // Each edge object gets "value" set to the weight first, and edge.toJson then writes its
        // own fields into the same object.
        for (Edge edge : getGraph().edgeSet()) {
            JSONObject edgeJson = new JSONObject();
            edgeJson.put("value", edge.getWeight());
            edge.toJson(edgeJson);
            edgesArray.put(edgeJson);
        }

        JSONObject visJsData = new JSONObject();
        visJsData.put("nodes", nodesArray);
        visJsData.put("edges", edgesArray);

        return visJsData;
    }

    // Builds the same nodes and edges object as getJsonData and returns it as a string.
    public String exportToVisJsFormat() {
        JSONArray nodesArray = new JSONArray();
        JSONArray edgesArray = new JSONArray();

        for (INode node : getGraph().vertexSet()) {
            nodesArray.put(node.toJson());
        }

        for (Edge edge : getGraph().edgeSet()) {
            JSONObject edgeJson = new JSONObject();
            edgeJson.put("value", edge.getWeight());
            edge.toJson(edgeJson);
            edgesArray.put(edgeJson);
        }

        JSONObject visJsData = new JSONObject();
        visJsData.put("nodes", nodesArray);
        visJsData.put("edges", edgesArray);

        return visJsData.toString();
    }

    // Writes only id and label for nodes and from and to for edges, taken from the graph's edge
    // ends, so weights and other attributes are left out.
    public String exportToVisJsFormatSimple() {
        JSONArray nodesArray = new JSONArray();
        JSONArray edgesArray = new JSONArray();

        for (INode node : getGraph().vertexSet()) {
            JSONObject nodeJson = new JSONObject();
            nodeJson.put("id", node.getId());
            nodeJson.put("label", node.getLabel());
            // Add other node properties if needed
            nodesArray.put(nodeJson);
        }

        for (Edge  edge : getGraph().edgeSet()) {
            JSONObject edgeJson = new JSONObject();
            edgeJson.put("from", getGraph().getEdgeSource(edge).getId());
            edgeJson.put("to", getGraph().getEdgeTarget(edge).getId());
            // Add other edge properties if needed
            edgesArray.put(edgeJson);
        }

        JSONObject visJsData = new JSONObject();
        visJsData.put("nodes", nodesArray);
        visJsData.put("edges", edgesArray);

        return visJsData.toString();
    }

    public static NetworkModel createNetwork(String networkName, String nodesFile, String edgesFile, Project project, IProgressMonitor monitor) {
        //TODO: Implement this method later
        DirectedWeightedNetwork network = new DirectedWeightedNetwork();
        network.networkName = "test";
        network.graphType = GraphType.DIRECTED;

        return network;
    }

    public boolean saveNetwork(IProgressMonitor monitor) {
        // Saving needs a linked Network with a project, because the storage and directory both
        // come from it.
        if (network == null || network.getProject() == null) {
            throw new RuntimeException("Project is not set for the network");
        }
        if (this.networkName == null) {
            throw new RuntimeException("Network name is not set for the network");
        }
        String networkPath = network.getNetworkDirectory();
        // A directory "/p/nets" and the name "roads" give "/p/nets/roads.network.json";
        // loadNetwork builds the path the same way from Network.getNetworkName.
        networkPath = networkPath + "/" + networkName + ".network.json";
        logger.debug("Saving network to " + network);
        Project project = network.getProject();
        OutputStream outputStream = project.getProjectManager().getRemoteStorage().openForWriting(networkPath);

        ObjectMapper mapper = JsonMapper.builder()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .build();
        // The mixin shapes how the graph held by the subclass is written; loadNetwork registers
        // the same mixin so the file reads back.
        mapper.addMixIn(DefaultDirectedWeightedGraph.class, DefaultDirectedWeightedGraphMixin.class);
        try {
            // Jackson closes the target stream after writing by default, so the remote stream is
            // not closed here.
            mapper.writeValue(outputStream, this);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Can not save network", e);
        }
        return true;

    }

    public static NetworkModel loadNetwork(Network network) {
        String networkPath = network.getNetworkDirectory();
        networkPath = networkPath + "/" + network.getNetworkName() + ".network.json";
        RemoteStorage remoteStorage = network.getProject().getProjectManager().getRemoteStorage();
        ObjectMapper mapper = JsonMapper.builder()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .build();
        mapper.addMixIn(DefaultDirectedWeightedGraph.class, DefaultDirectedWeightedGraphMixin.class);
        NetworkModel networkModel;
        try {
            // The file is always read as DirectedWeightedNetwork, whatever its "type" property
            // names.
            networkModel = mapper.readValue(remoteStorage.openForReading(networkPath), DirectedWeightedNetwork.class);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Can not read network", e);
        }
        // Restores the transient link, which saveNetwork needs for the storage and directory.
        networkModel.setNetwork(network);
        return networkModel;
    }

    public static NetworkModel createNetwork(Network network, String nodesFile, String edgesFile, boolean directed, IProgressMonitor monitor) {

        DirectedWeightedNetwork networkModel = new DirectedWeightedNetwork();
        networkModel.networkName = network.getNetworkName();
        networkModel.networkID = network.getNetworkID();
        if (directed) {
            networkModel.graphType = GraphType.DIRECTED;
        } else {
            networkModel.graphType = GraphType.UNDIRECTED;
        }
        // The link is set at once so the returned model can be saved without further setup.
        networkModel.setNetwork(network);

        //read nodes file
        RemoteStorage remoteStorage = network.getProject().getProjectManager().getRemoteStorage();
        // The first CSV record is the header; each later row must have a "VariableID" column
        // giving the node id.
        try (Reader reader = remoteStorage.openForReading(nodesFile);
             CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT.withDelimiter(',').withFirstRecordAsHeader())) {
            csvParser.getRecords().forEach(record -> {
                String id = record.get("VariableID");
                logger.debug("Node : " + id);
                Variable variable = network.getProject().getVariable(id);

                Node newNode = networkModel.addNode(id);
                for (String key : record.toMap().keySet()) {
                    if (key.equals("VariableID")) {
                        continue; // Skip the id column
                    }
                    // Every other column becomes a string attribute, so a row with VariableID=x1
                    // and group=A gives node x1 the attribute group=A.
                    newNode.setAttribute(key, record.get(key));
                }
                // When the project knows the variable, its name becomes the label, and its type
                // and distribution are set after the CSV columns, so they replace any CSV columns
                // named "Type" or "Distribution".
                if (variable != null) {
                    // If a variable is found, set its attributes
                    newNode.setLinkedVariable(variable);
                    newNode.setLabel(variable.getName()); // Set label to variable name
                    newNode.setAttribute("Type", variable.getDataType().toString());
                    newNode.setAttribute("Distribution", variable.getDistribution().toString());
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Can not read nodes file", e);
        }

        //read edges file
        try (Reader reader = remoteStorage.openForReading(edgesFile);
             CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT.withDelimiter(',').withFirstRecordAsHeader())) {
            csvParser.getRecords().forEach(record -> {
                String id = null;
                if (!record.isMapped("id")) {
                    logger.error("Edge record does not have an id");
                } else {
                    id = record.get("id");
                }
                String from = record.get("from");
                String to = record.get("to");
                String score = record.get("score");
                logger.debug("Edge : " + from + " -> " + to + " with score (" + score + ")");
                // The id, read or built as from_to, serves to name the edge in the score error
                // log.
                if (id == null) {
                    id = from + "_" + to;
                }
                try {
                    // The score is parsed before the edge is created, so a row with a non-numeric
                    // score is logged and skipped and adds no edge.
                    double weightScore = Double.parseDouble(score);
                    Edge edge = networkModel.addEdge(from, to, weightScore);
                    if (directed ) {
                        edge.setArrows("to");
                    }
                    edge.setWeight(weightScore);
                    // The parsed score serves as both weight and drawn width, so a score of 0.5
                    // gives weight 0.5 and width 0.5.
                    edge.setWidth(weightScore);
                    for (String key : record.toMap().keySet()) {

                        if (!key.equals("from") && !key.equals("to") && !key.equals("score") && !key.equals("id")) { // Skip from, to, score and id columns
                            edge.setAttribute(key, record.get(key));
                        }
                    }
                } catch (NumberFormatException e) {
                    logger.error("Invalid score format for edge " + id + ": " + score, e);
                }


            });
        } catch (Exception e) {
            logger.debug("Saving network to " + network);
            logger.error("Can not read network file", e);
            throw new RuntimeException("Can not read edges ", e);
        }

        return networkModel;

    }


    // Returns "id" and "label" plus the union of attribute keys over all nodes; being a HashSet,
    // it has no fixed order.
    public Set<String> getNodeModel() {
        nodesModel.clear();
        nodesModel.add("id");
        nodesModel.add("label");
        for (Node node : getGraph().vertexSet()) {
            Map<String, Object> attributes = node.getAttributes();
            for (String key : attributes.keySet()) {
                if (!nodesModel.contains(key)) {
                    nodesModel.add(key);
                }
            }
        }
        return nodesModel;
    }


    public Set<Node> getNodes() {
        return getGraph().vertexSet();
    }

    // Gathers the union of edge attribute keys and returns them after five fixed columns: id,
    // label, source, target and weight.
    public String[] getEdgeModel() {
        edgesModel.clear();
        for (Edge edge : getGraph().edgeSet()) {
            Map<String, Object> attributes = edge.getAttributes();
            for (String key : attributes.keySet()) {
                if (!edgesModel.contains(key)) {
                    edgesModel.add(key);
                }
            }
        }

        // Five extra slots hold the fixed columns; for attribute keys {color, weight, score}, the
        // array has 8 slots, weight is skipped as a fixed column, color and score take slots 5 and
        // 6 in hash order, and 7 entries are returned.
        String[] edgesHeader = new String[edgesModel.size()+5];
        edgesHeader[0] = "id";
        edgesHeader[1] = "label";
        edgesHeader[2] = "source";
        edgesHeader[3] = "target";
        edgesHeader[4] = "weight";
        Set<String> basicEdgesModel = new HashSet<>();
        basicEdgesModel.add("id");
        basicEdgesModel.add("label");
        basicEdgesModel.add("source");
        basicEdgesModel.add("target");
        basicEdgesModel.add("weight");

        int i = 5;
        for (String key : edgesModel) {
            if (basicEdgesModel.contains(key)) {
                continue; // Skip basic edge attributes
            }
            edgesHeader[i] = key;
            i++;
        }

        // Attributes named like a fixed column were skipped, so the unused slots are cut off.
        return Arrays.copyOf(edgesHeader, i);
    }

    // Returns the graph's own edge set view, so it reflects edges added later.
    public Set<Edge> getEdges() {
        return getGraph().edgeSet();
    }



}
