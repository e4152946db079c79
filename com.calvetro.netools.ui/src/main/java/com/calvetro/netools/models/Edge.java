/*
 * Models one graph edge that JGraphT can use, since it extends DefaultEdge. It carries its own
 * string ID, source and target IDs, display styling (label, colour, dashes, width, arrows,
 * smoothing), a weight and a map of custom attributes. Jackson serialises it from its fields
 * rather than its getters and leaves out null fields. toJson writes a chosen subset into a
 * JSONObject supplied by the caller.
 */
package com.calvetro.netools.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import org.jgrapht.graph.DefaultEdge;
import org.json.JSONObject;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Edge extends DefaultEdge implements IAttributable {

    private static final long serialVersionUID = 841822912303247608L;
    private String edgeID;
    private String sourceID;
    private String targetID;
    private String label;
    private String color;
    private String dashes;
    /**
     * Primitive, so 0 until set, and never left out by the non-null rule.
     */
    private double width;
    private String arrows;
    private String smooth;
    private double weight;

    public Edge() {
        super();
    }

    /**
     * Sets only the label; the ID, source and target stay null until their setters are called.
     */
    public Edge(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDashes() {
        return dashes;
    }

    public void setDashes(String dashes) {
        this.dashes = dashes;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public String getArrows() {
        return arrows;
    }

    public void setArrows(String arrows) {
        this.arrows = arrows;
    }

    public String getSmooth() {
        return smooth;
    }

    public void setSmooth(String smooth) {
        this.smooth = smooth;
    }

    @Override
    public String getId() {
        return edgeID;
    }

    @Override
    public void setId(String id) {
        this.edgeID = id;
    }

    /**
     * Kept apart from the fixed fields; Jackson writes it too, because any field is visible to it.
     */
    private Map<String, Object> customAttributes = new HashMap<>();

    @Override
    public Object getAttribute(String key) {
        return customAttributes.get(key);
    }

    @Override
    public void setAttribute(String key, Object value) {
        // value must not be null, since equals is called on it; an equal value leaves the map as
        // it was.
        Object oldValue = customAttributes.get(key);
        if (value.equals(oldValue)) {
            return; // skip if same
        }
        customAttributes.put(key, value);
    }

    @Override
    public Map<String, Object> getAttributes() {
        // Returns a copy, so changing the returned map does not change the edge, though the values
        // themselves are shared.
        return new HashMap<>(customAttributes);
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    public void setSource(String source) {
        this.sourceID = source;
    }

    /**
     * Overrides DefaultEdge's getSource, making it public and returning the stored source ID.
     */
    @Override
    public String getSource() {
        return sourceID;
    }

    public void setTarget(String target) {
        this.targetID = target;
    }

    @Override
    public String getTarget() {
        return targetID;
    }

    /**
     * org.json drops a key whose value is null, so unset string fields are left out, while width
     * is always written; weight and custom attributes are not written. Keys already present in
     * edgeJson are overwritten.
     */
    public void toJson(JSONObject edgeJson) {

        edgeJson.put("id", getId());
        edgeJson.put("from", getSource());
        edgeJson.put("to", getTarget());
        edgeJson.put("label", getLabel());
        edgeJson.put("color", getColor());
        edgeJson.put("dashes", getDashes());
        edgeJson.put("width", getWidth());
        edgeJson.put("arrows", getArrows());
        edgeJson.put("smooth", getSmooth());

    }
}
