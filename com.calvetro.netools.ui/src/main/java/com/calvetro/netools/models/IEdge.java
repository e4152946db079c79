/*
 * Describes a graph edge by id, source id and target id strings, plus display properties: label,
 * colors for normal, highlight and hover states, opacity, width, arrows, dashes, a hidden flag and
 * a weight. toJson takes the JSONObject to fill and returns nothing.
 */
package com.calvetro.netools.models;

import org.json.JSONObject;

public interface IEdge {

	String getLabel();
    void setLabel(String label);
    String getColor();
    void setColor(String color);
    String getColorHighlight();
    void setColorHighlight(String colorHighlight);
    String getColorHover();
    void setColorHover(String colorHover);
    double getOpacity();
    void setOpacity(double opacity);
    double getWidth();
    void setWidth(double width);
    String getArrows();
    void setArrows(String arrows);
    String getId();
    void setId(String id);
    void setWeight(double weight);
    double getWeight();
    public void setSource(String sourceId);
    public String getSource();
    public void setTarget(String targetId);
    public String getTarget();
    boolean isHidden();
    void setHidden(boolean hidden);
    boolean areDashesShown();
    void setDashes(boolean dashes);
    void toJson(JSONObject res);
}
