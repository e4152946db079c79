/*
 * Contract for objects that have a string ID plus a map of named extra attributes.
 */
package com.calvetro.netools.models;

import java.util.Map;

public interface IAttributable {
    String getId();
    void setId(String id);

    Object getAttribute(String key);

    void setAttribute(String key, Object value);

    Map<String, Object> getAttributes();
}
