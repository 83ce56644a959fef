/*
 * Registry of model definitions keyed by ID, plus a queue of references that bindReferences
 * resolves in insertion order. The first definition registered becomes the main one.
 */
package com.eltetec.chat.bpmchat.ui.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>模板定义集合</p>
 */
public class ModelDefSet {

    private ModelDef mainModelDef;

    /**
     * A later definition with the same ID replaces the map entry, but mainModelDef keeps pointing
     * at the first one registered.
     */
    public void set(ModelDef modelDef) {
        values.put(modelDef.getId(), modelDef);
        if (mainModelDef == null) {
            mainModelDef = modelDef;
        }
    }

    public ModelDef get(String id) {
        return values.get(id);
    }

    private Map<String, ModelDef> values = new HashMap<>();

    private List<ModelDefReference> references = new ArrayList<>();

    public void addModelDefReference(ModelDefReference reference) {
        references.add(reference);
    }

    /**
     * References stay queued after binding, so a second call binds them again unless
     * clearReferences runs in between.
     */
    public void bindReferences() {
        for (ModelDefReference r : references) {
            r.bind();
        }
    }

    public ModelDef getMainModelDef() {
        return mainModelDef;
    }

    /**
     * 清空Reference列表
     */
    public void clearReferences() {
        this.references.clear();
    }

    public Map<String, ModelDef> getValues() {
        return values;
    }

}
