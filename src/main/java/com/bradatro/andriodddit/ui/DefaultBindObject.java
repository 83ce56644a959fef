package com.bradatro.andriodddit.ui;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the attributes in a map, for an edit screen opened without a bean.
 */
public class DefaultBindObject implements BindObject, Serializable {
    private HashMap<String, Object> map = new HashMap<String, Object>();

    @Override
    public void setAttribute(String name, Object value) {
        map.put(name, value);
    }

    @Override
    public Object getAttribute(String name) {
        return map.get(name);
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
