/*
 * Stores view definitions by id, plus references to bind later; the first definition set becomes
 * the main one.
 */
package com.bradatro.oa.ui.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewDefSet {
    private ViewDef mainViewDef;
    private List<ViewDefReference> references = new ArrayList<>();

    public void addViewDefReference(ViewDefReference reference) {
        references.add(reference);
    }

    /**
     * Binds in insertion order and keeps the list, so a second call binds again unless
     * clearReferences runs first.
     */
    public void bindReferences() {
        for (ViewDefReference reference : references) {
            reference.bind();
        }
    }

    public void clearReferences() {
        references.clear();
    }

    private Map<String, ViewDef> map = new HashMap<>();

    public ViewDef get(String id) {
        return map.get(id);
    }

    /**
     * A later definition with the same id replaces the map entry, but mainViewDef stays the first
     * one set.
     */
    public void set(ViewDef viewDef) {
        map.put(viewDef.getId(), viewDef);
        if (mainViewDef == null)
            mainViewDef = viewDef;
    }

    public ViewDef getMainViewDef() {
        return mainViewDef;
    }
}
