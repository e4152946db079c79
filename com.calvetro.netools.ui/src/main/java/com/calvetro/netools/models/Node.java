/*
 * Node keeps the display settings of one graph node in a string-keyed map and returns a value from
 * the nested Defaults class whenever a key is absent. Each setter compares the new value with the
 * current or default one. It stores the value and fires a PropertyChangeEvent only when the two
 * differ, so a key is present only after a real change away from the default. toJson walks the
 * same map and writes only the keys that are present, plus id and label, into an org.json object.
 * It groups the colour keys into a nested "color" value, and a "Cluster" custom attribute replaces
 * the group. Custom attributes live in a second map and share the same change listeners.
 */
package com.calvetro.netools.models;

import com.calvetro.netools.projects.Variable;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Jackson reads and writes the fields directly and ignores the getters, so Jackson output holds
 * the two attribute maps rather than one entry per property; NON_NULL leaves out any field that is
 * null.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Node implements INode, IAttributable {

    /**
     * Fallback values returned by the getters for absent keys; the setters also use them as the
     * old value, so setting a property to its default on a fresh node stores nothing.
     */
    public static class Defaults {

        public static final int BORDER_WIDTH = 1;

        public static final int BORDER_WIDTH_SELECTED = 2;

        public static final double OPACITY = 1;

        public static final String GROUP = "";

        public static final boolean HIDDEN = false;

        public static final String LABEL = "";

        public static final boolean LABEL_HIGHLIGHT_BOLD = true;

        public static final int LEVEL = 0;

        public static final double MASS = 1;

        public static final String SHAPE = "ellipse";

        public static final boolean PHYSICS = true;

        public static final int SIZE = 25;

        public static final String TITLE = "";

        public static final double VALUE = 1;

        /**
         * NaN for X and Y lets callers test getX() or getY() for NaN to see that no position was
         * set.
         */
        public static final double X = Double.NaN;

        public static final double Y = Double.NaN;

        public static final String COLOR = "#97C2FC";

        public static final String COLOR_BORDER = "#2B7CE9";

        public static final String COLOR_BACKGROUND = "#D2E5FF";

        public static final String COLOR_HIGHLIGHT = "#D2E5FF";

        public static final String COLOR_HIGHLIGHT_BORDER = "#2B7CE9";

        public static final String COLOR_HIGHLIGHT_BACKGROUND = "#D2E5FF";

        public static final String COLOR_HOVER = "#D2E5FF";

        public static final String COLOR_HOVER_BORDER = "#2B7CE9";

        public static final String COLOR_HOVER_BACKGROUND = "#D2E5FF";
    }

    /**
     * Holds every display property by name. A key's presence is what toJson checks, so a key set
     * here is written out even if its value later equals the default. Each value must be the boxed
     * type its getter casts to (Integer, Double, Boolean or String), or the getter throws
     * ClassCastException.
     */
    private Map<String, Object> viewerAttributes = new HashMap<>();

    /**
     * User-defined attributes, kept apart from the display keys; toJson reads only the "Cluster"
     * entry from here.
     */
    private Map<String, Object> customAttributes = new HashMap<>();

    /**
     * Only stored and returned; transient, so field-based serialization skips it.
     */
    private transient Variable linkedVariable = null;

    /**
     * Fires the change events for both maps, with this node as the event source.
     */
    private transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public Node() {
    }

    /**
     * The label starts as the id, so toJson writes both keys for a node built this way.
     */
    public Node(String id) {
        viewerAttributes.put("id", id);
        viewerAttributes.put("label", id);
    }

    /**
     * The id and label are stored directly, without change events, because no listener can be
     * registered yet.
     */
    public Node(String id, String label) {
        viewerAttributes.put("id", id);
        viewerAttributes.put("label", label);
    }

    @Override
    public String getId() {
        // No default applies here, so a node from the no-argument constructor returns null until
        // setId is called.
        return (String) viewerAttributes.get("id");
    }

    @Override
    public void setId(String id) {
        // An absent id gives a null oldId, which never equals a string, so the first setId always
        // stores and fires; a null argument throws NullPointerException at the equals call.
        String oldId = (String) viewerAttributes.get("id");
        if (id.equals(oldId)) {
            return;
        }
        viewerAttributes.put("id", id);
        pcs.firePropertyChange("id", oldId, id);
    }

    @Override
    public int getBorderWidth() {
        // The getter casts the stored Object to Integer and unboxes it, so an unset key returns 1.
        return (int) viewerAttributes.getOrDefault("borderWidth", Defaults.BORDER_WIDTH);
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        int oldBorderWidth = (int) viewerAttributes.getOrDefault("borderWidth", Defaults.BORDER_WIDTH);
        // Because the old value falls back to the default, setBorderWidth(1) on a fresh node
        // returns here and leaves the key absent; in main, node2.setBorderWidth(1) therefore adds
        // no "borderWidth" to its JSON.
        if (borderWidth == oldBorderWidth) {
            return;
        }
        viewerAttributes.put("borderWidth", borderWidth);
        pcs.firePropertyChange("borderWidth", oldBorderWidth, borderWidth);
    }

    @Override
    public int getBorderWidthSelected() {
        return (int) viewerAttributes.getOrDefault("borderWidthSelected", Defaults.BORDER_WIDTH_SELECTED);
    }

    @Override
    public void setBorderWidthSelected(int borderWidthSelected) {
        int oldBorderWidthSelected = (int) viewerAttributes.getOrDefault("borderWidthSelected", Defaults.BORDER_WIDTH_SELECTED);
        if (borderWidthSelected == oldBorderWidthSelected) {
            return;
        }
        viewerAttributes.put("borderWidthSelected", borderWidthSelected);
        pcs.firePropertyChange("borderWidthSelected", oldBorderWidthSelected, borderWidthSelected);
    }

    @Override
    public double getOpacity() {
        return (double) viewerAttributes.getOrDefault("opacity", Defaults.OPACITY);
    }

    @Override
    public void setOpacity(double opacity) {
        double oldOpacity = (double) viewerAttributes.getOrDefault("opacity", Defaults.OPACITY);
        // Exact double comparison: on a fresh node setOpacity(1.0) matches the default 1 and
        // returns early, while 0.8 is stored and fires an event from 1.0 to 0.8.
        if (opacity == oldOpacity) {
            return;
        }
        viewerAttributes.put("opacity", opacity);
        pcs.firePropertyChange("opacity", oldOpacity, opacity);
    }

    @Override
    public String getGroup() {
        return (String) viewerAttributes.getOrDefault("group", Defaults.GROUP);
    }

    @Override
    public void setGroup(String group) {
        String oldGroup = (String) viewerAttributes.getOrDefault("group", Defaults.GROUP);
        // On a fresh node setGroup("") equals the default and stores nothing; a null group throws
        // NullPointerException here.
        if (group.equals(oldGroup)) {
            return;
        }
        viewerAttributes.put("group", group);
        pcs.firePropertyChange("group", oldGroup, group);
    }

    @Override
    public boolean isHidden() {
        return (boolean) viewerAttributes.getOrDefault("hidden", Defaults.HIDDEN);
    }

    @Override
    public void setHidden(boolean hidden) {
        boolean oldHidden = (boolean) viewerAttributes.getOrDefault("hidden", Defaults.HIDDEN);
        if (hidden == oldHidden) {
            return;
        }
        viewerAttributes.put("hidden", hidden);
        pcs.firePropertyChange("hidden", oldHidden, hidden);
    }

    @Override
    public String getLabel() {
        // Like the id, the label has no default, so it can be null.
        return (String) viewerAttributes.get("label");
    }

    @Override
    public void setLabel(String label) {
        String oldLabel = (String) viewerAttributes.get("label");
        // A null label throws NullPointerException; with no stored label the old value is null, so
        // any non-null label is stored.
        if (label.equals(oldLabel)) {
            return;
        }
        viewerAttributes.put("label", label);
        pcs.firePropertyChange("label", oldLabel, label);
    }

    @Override
    public boolean isLabelHighlightBold() {
        return (boolean) viewerAttributes.getOrDefault("labelHighlightBold", Defaults.LABEL_HIGHLIGHT_BOLD);
    }

    @Override
    public void setLabelHighlightBold(boolean labelHighlightBold) {
        boolean oldLabelHighlightBold = (boolean) viewerAttributes.getOrDefault("labelHighlightBold", Defaults.LABEL_HIGHLIGHT_BOLD);
        if (labelHighlightBold == oldLabelHighlightBold) {
            return;
        }
        viewerAttributes.put("labelHighlightBold", labelHighlightBold);
        pcs.firePropertyChange("labelHighlightBold", oldLabelHighlightBold, labelHighlightBold);
    }

    @Override
    public int getLevel() {
        return (int) viewerAttributes.getOrDefault("level", Defaults.LEVEL);
    }

    @Override
    public void setLevel(int level) {
        int oldLevel = (int) viewerAttributes.getOrDefault("level", Defaults.LEVEL);
        // An int comparison, so setLevel(0) on a fresh node is a no-op and toJson omits "level".
        if (level == oldLevel) {
            return;
        }
        viewerAttributes.put("level", level);
        pcs.firePropertyChange("level", oldLevel, level);
    }

    @Override
    public double getMass() {
        return (double) viewerAttributes.getOrDefault("mass", Defaults.MASS);
    }

    @Override
    public void setMass(double mass) {
        double oldMass = (double) viewerAttributes.getOrDefault("mass", Defaults.MASS);
        if (mass == oldMass) {
            return;
        }
        viewerAttributes.put("mass", mass);
        pcs.firePropertyChange("mass", oldMass, mass);
    }

    @Override
    public String getShape() {
        return (String) viewerAttributes.getOrDefault("shape", Defaults.SHAPE);
    }

    @Override
    public void setShape(String shape) {
        String oldShape = (String) viewerAttributes.getOrDefault("shape", Defaults.SHAPE);
        if (shape.equals(oldShape)) {
            return;
        }
        viewerAttributes.put("shape", shape);
        pcs.firePropertyChange("shape", oldShape, shape);
    }

    @Override
    public boolean isPhysics() {
        return (boolean) viewerAttributes.getOrDefault("physics", Defaults.PHYSICS);
    }

    @Override
    public void setPhysics(boolean physics) {
        boolean oldPhysics = (boolean) viewerAttributes.getOrDefault("physics", Defaults.PHYSICS);
        // setPhysics(true) on a fresh node matches the default and is not stored, so "physics"
        // appears in the JSON only after it is set to false.
        if (physics == oldPhysics) {
            return;
        }
        viewerAttributes.put("physics", physics);
        pcs.firePropertyChange("physics", oldPhysics, physics);
    }

    @Override
    public int getSize() {
        return (int) viewerAttributes.getOrDefault("size", Defaults.SIZE);
    }

    @Override
    public void setSize(int size) {
        int oldSize = (int) viewerAttributes.getOrDefault("size", Defaults.SIZE);
        // In main, node2.setSize(25) stops here because 25 is the default, so only node1 and node3
        // output "size".
        if (size == oldSize) {
            return;
        }
        viewerAttributes.put("size", size);
        pcs.firePropertyChange("size", oldSize, size);
    }

    @Override
    public String getTitle() {
        return (String) viewerAttributes.getOrDefault("title", Defaults.TITLE);
    }

    @Override
    public void setTitle(String title) {
        String oldTitle = (String) viewerAttributes.getOrDefault("title", Defaults.TITLE);
        if (title.equals(oldTitle)) {
            return;
        }
        viewerAttributes.put("title", title);
        pcs.firePropertyChange("title", oldTitle, title);
    }

    @Override
    public double getValue() {
        return (double) viewerAttributes.getOrDefault("value", Defaults.VALUE);
    }

    @Override
    public void setValue(double value) {
        double oldValue = (double) viewerAttributes.getOrDefault("value", Defaults.VALUE);
        if (value == oldValue) {
            return;
        }
        viewerAttributes.put("value", value);
        pcs.firePropertyChange("value", oldValue, value);
    }

    @Override
    public double getX() {
        // Returns NaN while no x was set.
        return (double) viewerAttributes.getOrDefault("x", Defaults.X);
    }

    @Override
    public void setX(double x) {
        double oldX = (double) viewerAttributes.getOrDefault("x", Defaults.X);
        // For NaN input this test is false even when the old value is also NaN, so the key is
        // stored. PropertyChangeSupport then compares the boxed values with equals, which treats
        // NaN as equal to NaN, so no event reaches listeners.
        if (x == oldX) {
            return;
        }
        viewerAttributes.put("x", x);
        pcs.firePropertyChange("x", oldX, x);
    }

    @Override
    public double getY() {
        return (double) viewerAttributes.getOrDefault("y", Defaults.Y);
    }

    @Override
    public void setY(double y) {
        double oldY = (double) viewerAttributes.getOrDefault("y", Defaults.Y);
        if (y == oldY) {
            return;
        }
        viewerAttributes.put("y", y);
        pcs.firePropertyChange("y", oldY, y);
    }

    @Override
    public String getColor() {
        // This getter is also used as the "background" entry when colorsToJson builds a colour
        // object.
        return (String) viewerAttributes.getOrDefault("color", Defaults.COLOR);
    }

    @Override
    public void setColor(String color) {
        String oldColor = (String) viewerAttributes.getOrDefault("color", Defaults.COLOR);
        if (color.equals(oldColor)) {
            return;
        }
        viewerAttributes.put("color", color);
        pcs.firePropertyChange("color", oldColor, color);
    }

    @Override
    public String getColorBorder() {
        return (String) viewerAttributes.getOrDefault("colorBorder", Defaults.COLOR_BORDER);
    }

    @Override
    public void setColorBorder(String colorBorder) {
        String oldColorBorder = (String) viewerAttributes.getOrDefault("colorBorder", Defaults.COLOR_BORDER);
        // Storing colorBorder switches the node's JSON "color" from a plain string to an object.
        if (colorBorder.equals(oldColorBorder)) {
            return;
        }
        viewerAttributes.put("colorBorder", colorBorder);
        pcs.firePropertyChange("colorBorder", oldColorBorder, colorBorder);
    }

    @Override
    public String getColorHighlight() {
        return (String) viewerAttributes.getOrDefault("colorHighlight", Defaults.COLOR_HIGHLIGHT);
    }

    @Override
    public void setColorHighlight(String colorHighlight) {
        String oldColorHighlight = (String) viewerAttributes.getOrDefault("colorHighlight", Defaults.COLOR_HIGHLIGHT);
        if (colorHighlight.equals(oldColorHighlight)) {
            return;
        }
        viewerAttributes.put("colorHighlight", colorHighlight);
        pcs.firePropertyChange("colorHighlight", oldColorHighlight, colorHighlight);
    }

    @Override
    public String getColorHighlightBorder() {
        return (String) viewerAttributes.getOrDefault("colorHighlightBorder", Defaults.COLOR_HIGHLIGHT_BORDER);
    }

    @Override
    public void setColorHighlightBorder(String colorHighlightBorder) {
        String oldColorHighlightBorder = (String) viewerAttributes.getOrDefault("colorHighlightBorder", Defaults.COLOR_HIGHLIGHT_BORDER);
        // Setting this key makes the highlight colour an object with a border in the JSON rather
        // than a single string.
        if (colorHighlightBorder.equals(oldColorHighlightBorder)) {
            return;
        }
        viewerAttributes.put("colorHighlightBorder", colorHighlightBorder);
        pcs.firePropertyChange("colorHighlightBorder", oldColorHighlightBorder, colorHighlightBorder);
    }

    @Override
    public String getColorHover() {
        return (String) viewerAttributes.getOrDefault("colorHover", Defaults.COLOR_HOVER);
    }

    @Override
    public void setColorHover(String colorHover) {
        String oldColorHover = (String) viewerAttributes.getOrDefault("colorHover", Defaults.COLOR_HOVER);
        if (colorHover.equals(oldColorHover)) {
            return;
        }
        viewerAttributes.put("colorHover", colorHover);
        pcs.firePropertyChange("colorHover", oldColorHover, colorHover);
    }

    @Override
    public String getColorHoverBorder() {
        return (String) viewerAttributes.getOrDefault("colorHoverBorder", Defaults.COLOR_HOVER_BORDER);
    }

    @Override
    public void setColorHoverBorder(String colorHoverBorder) {
        String oldColorHoverBorder = (String) viewerAttributes.getOrDefault("colorHoverBorder", Defaults.COLOR_HOVER_BORDER);
        // Setting this key makes the hover colour an object with a border in the JSON rather than
        // a single string.
        if (colorHoverBorder.equals(oldColorHoverBorder)) {
            return;
        }
        viewerAttributes.put("colorHoverBorder", colorHoverBorder);
        pcs.firePropertyChange("colorHoverBorder", oldColorHoverBorder, colorHoverBorder);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        // org.json drops a key whose value is null, so a node with no id or label, such as node3
        // in main, yields JSON without "id" or "label".
        jsonObject.put("id", this.getId());
        jsonObject.put("label", this.getLabel());
        // Each optional property is written only when its key is present. The getter still
        // supplies the value, which keeps the boxed type checks in one place.
        if (viewerAttributes.containsKey("borderWidth"))
            jsonObject.put("borderWidth", this.getBorderWidth());
        if (viewerAttributes.containsKey("borderWidthSelected"))
            jsonObject.put("borderWidthSelected", this.getBorderWidthSelected());
        if (viewerAttributes.containsKey("opacity"))
            jsonObject.put("opacity", this.getOpacity());
        if (viewerAttributes.containsKey("group"))
            jsonObject.put("group", this.getGroup());
        if (viewerAttributes.containsKey("hidden"))
            jsonObject.put("hidden", this.isHidden());
        if (viewerAttributes.containsKey("labelHighlightBold"))
            jsonObject.put("labelHighlightBold", this.isLabelHighlightBold());
        if (viewerAttributes.containsKey("level"))
            jsonObject.put("level", this.getLevel());
        if (viewerAttributes.containsKey("mass"))
            jsonObject.put("mass", this.getMass());
        if (viewerAttributes.containsKey("shape"))
            jsonObject.put("shape", this.getShape());
        if (viewerAttributes.containsKey("physics"))
            jsonObject.put("physics", this.isPhysics());
        if (viewerAttributes.containsKey("size"))
            jsonObject.put("size", this.getSize());
        if (viewerAttributes.containsKey("title"))
            jsonObject.put("title", this.getTitle());
        if (viewerAttributes.containsKey("value"))
            jsonObject.put("value", this.getValue());

        // Runs after the scalar keys and may add "color" as either a string or an object; x and y
        // follow it.
        colorsToJson(jsonObject);

        if (viewerAttributes.containsKey("x"))
            jsonObject.put("x", this.getX());
        if (viewerAttributes.containsKey("y"))
            jsonObject.put("y", this.getY());

        // Written after "group", so a "Cluster" attribute replaces any group set through setGroup.
        // For example, group "Group 1" with Cluster "C2" outputs "group": "C2".
        if (customAttributes != null && customAttributes.containsKey("Cluster"))
            jsonObject.put("group", customAttributes.get("Cluster"));

        return jsonObject;
    }

    /**
     * Picks the colour form: an object when any of the five state or border colour keys is
     * present, otherwise a plain string when only the base colour is set, otherwise nothing.
     */
    private void colorsToJson(JSONObject jsonObject) {
        // The base colour alone does not trigger the object form. Node1 in main, with color
        // "#FF0000" and colorBorder "#00FF00", becomes
        // {"background":"#FF0000","border":"#00FF00"}.
        if (viewerAttributes.containsKey("colorBorder")
                || viewerAttributes.containsKey("colorHighlight")
                || viewerAttributes.containsKey("colorHighlightBorder")
                || viewerAttributes.containsKey("colorHover")
                || viewerAttributes.containsKey("colorHoverBorder")) {
            JSONObject colorObject = new JSONObject();
            // The nested object is added before it is filled; later puts into colorObject still
            // appear in the output because the same instance is referenced.
            jsonObject.put("color", colorObject);
            if (viewerAttributes.containsKey("color"))
                colorObject.put("background", this.getColor());
            if (viewerAttributes.containsKey("colorBorder"))
                colorObject.put("border", this.getColorBorder());
            // With a highlight border, highlight becomes an object with an optional background and
            // a border. Without one, it falls back to a plain string: node2's colorHighlight
            // "#FFFF00" outputs "highlight": "#FFFF00".
            if (viewerAttributes.containsKey("colorHighlightBorder")) {
                JSONObject highlightObject = new JSONObject();
                if (viewerAttributes.containsKey("colorHighlight"))
                    highlightObject.put("background", this.getColorHighlight());
                highlightObject.put("border", this.getColorHighlightBorder());
                colorObject.put("highlight", highlightObject);
            } else if (viewerAttributes.containsKey("colorHighlight")) {
                colorObject.put("highlight", this.getColorHighlight());
            }
            // Same choice for hover: node3's colorHover "#FF00FF" with no hover border outputs
            // "hover": "#FF00FF" next to "background": "#0000FF".
            if (viewerAttributes.containsKey("colorHoverBorder")) {
                JSONObject hoverObject = new JSONObject();
                if (viewerAttributes.containsKey("colorHover"))
                    hoverObject.put("background", this.getColorHover());
                hoverObject.put("border", this.getColorHoverBorder());
                colorObject.put("hover", hoverObject);
            } else if (viewerAttributes.containsKey("colorHover")) {
                colorObject.put("hover", this.getColorHover());
            }
        } else if (viewerAttributes.containsKey("color")) {
            jsonObject.put("color", this.getColor());
        }
    }

    /**
     * A listener receives events from every display setter and from setAttribute.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public Object getAttribute(String key) {
        return customAttributes.get(key);
    }

    @Override
    public void setAttribute(String key, Object value) {
        Object oldValue = customAttributes.get(key);
        // A null value throws NullPointerException. An equal value is a no-op, and a first value
        // for a key always fires because oldValue is null.
        if (value.equals(oldValue)) {
            return;
        }
        customAttributes.put(key, value);
        // The event name is the custom key itself, so a custom key that matches a display property
        // name, such as "label", fires an event that listeners cannot tell apart from setLabel.
        pcs.firePropertyChange(key, oldValue, value);
    }

    @Override
    public Map<String, Object> getAttributes() {
        // Returns a copy of the map, so adding or removing entries in the result leaves the node
        // unchanged; the values themselves are shared.
        return new HashMap<>(customAttributes);
    }

    /**
     * The linked variable is not part of toJson output.
     */
    public Variable getLinkedVariable() {
        return linkedVariable;
    }

    public void setLinkedVariable(Variable linkedVariable) {
        this.linkedVariable = linkedVariable;
    }

    /**
     * Builds three nodes and prints their JSON with four-space indentation, one node for each
     * colour form. Calls that pass a default, such as node1.setHidden(false) or
     * node2.setOpacity(1.0), leave those keys out of the output, and node3 has no id or label.
     */
    public static void main(String[] args) {
        // Declared as INode, so only interface methods are used here; the property-change listener
        // methods are not reachable through this type.
        INode node1 = new Node("1", "Node 1");
        node1.setBorderWidth(2);
        node1.setOpacity(0.8);
        node1.setGroup("Group 1");
        node1.setHidden(false);
        node1.setLabelHighlightBold(true);
        node1.setLevel(1);
        node1.setMass(1.5);
        node1.setShape("circle");
        node1.setPhysics(true);
        node1.setSize(30);
        node1.setTitle("Title 1");
        node1.setValue(10);
        node1.setX(100);
        node1.setY(200);
        node1.setColor("#FF0000");
        // Border set alongside colour, giving the object form with background and border.
        node1.setColorBorder("#00FF00");

        INode node2 = new Node("2", "Node 2");
        node2.setBorderWidth(1);
        node2.setOpacity(1.0);
        node2.setGroup("Group 2");
        node2.setHidden(true);
        node2.setLabelHighlightBold(false);
        node2.setLevel(2);
        node2.setMass(2.0);
        node2.setShape("square");
        node2.setPhysics(false);
        node2.setSize(25);
        node2.setTitle("Title 2");
        node2.setValue(20);
        node2.setX(300);
        node2.setY(400);
        node2.setColor("#00FF00");
        // Highlight without a highlight border, giving a string-valued "highlight" inside the
        // colour object.
        node2.setColorHighlight("#FFFF00");

        // The no-argument constructor leaves id and label unset, so node3's JSON has neither.
        INode node3 = new Node();
        node3.setBorderWidth(1);
        node3.setOpacity(1.0);
        node3.setGroup("Group 3");
        node3.setHidden(false);
        node3.setLabelHighlightBold(true);
        node3.setLevel(3);
        node3.setMass(3.0);
        node3.setShape("triangle");
        node3.setPhysics(true);
        node3.setSize(35);
        node3.setTitle("Title 3");
        node3.setValue(30);
        node3.setX(500);
        node3.setY(600);
        node3.setColor("#0000FF");
        // Hover without a hover border, giving a string-valued "hover" inside the colour object.
        node3.setColorHover("#FF00FF");

        // toString(4) pretty-prints with four spaces per level; key order follows JSONObject's
        // internal map, not the order of the puts.
        System.out.println("Node 1 JSON: " + node1.toJson().toString(4));
        System.out.println("Node 2 JSON: " + node2.toJson().toString(4));
        System.out.println("Node 3 JSON: " + node3.toJson().toString(4));
    }
}
