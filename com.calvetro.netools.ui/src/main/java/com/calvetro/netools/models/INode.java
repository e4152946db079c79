/*
 * Contract for a graph node: a string ID, a label and title, a group and level, a shape, a size, a
 * mass and a value, x and y positions, visibility and physics flags, border widths, opacity, and
 * colours for the normal, highlight and hover states, each with a getter and a setter. toJson
 * turns a node into JSON.
 */
package com.calvetro.netools.models;

import org.json.JSONObject;

public interface INode {
    String getId();
    void setId(String id);

    int getBorderWidth();
    void setBorderWidth(int borderWidth);

    int getBorderWidthSelected();
    void setBorderWidthSelected(int borderWidthSelected);

    double getOpacity();
    void setOpacity(double opacity);

    String getGroup();
    void setGroup(String group);

    boolean isHidden();
    void setHidden(boolean hidden);

    String getLabel();
    void setLabel(String label);

    boolean isLabelHighlightBold();
    void setLabelHighlightBold(boolean labelHighlightBold);

    int getLevel();
    void setLevel(int level);

    double getMass();
    void setMass(double mass);

    String getShape();
    void setShape(String shape);

    boolean isPhysics();
    void setPhysics(boolean physics);

    int getSize();
    void setSize(int size);

    String getTitle();
    void setTitle(String title);

    double getValue();
    void setValue(double value);

    double getX();
    void setX(double x);

    double getY();
    void setY(double y);

    String getColor();
    void setColor(String color);

    String getColorBorder();
    void setColorBorder(String colorBorder);

    String getColorHighlight();
    void setColorHighlight(String colorHighlight);

    String getColorHighlightBorder();
    void setColorHighlightBorder(String colorHighlightBorder);

    String getColorHover();
    void setColorHover(String colorHover);

    String getColorHoverBorder();

    void setColorHoverBorder(String colorHoverBorder);

    /**
     * Returns a new JSONObject, whereas Edge.toJson fills one the caller passes in.
     */
    JSONObject toJson();
}
