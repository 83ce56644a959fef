/*
 * Ordered rows of child Models for a list field. It remembers the item definition, the owning
 * Model and the field that holds the list.
 */
package com.eltetec.chat.bpmchat.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Model列表</p>
 */
public class ModelList implements Serializable {
    private ModelDef itemModelDef;

    private Model parent;

    private ModelFieldDef parentModelField;

    public ModelList(ModelDef itemModelDef, Model parent, ModelFieldDef parentModelField) {
        this.itemModelDef = itemModelDef;
        this.parent = parent;
        this.parentModelField = parentModelField;
    }

    /**
     * get, set and remove pass indexes straight to the ArrayList, so an out-of-range index throws
     * IndexOutOfBoundsException. getItems returns this live list, not a copy.
     */
    private List<Model> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    public Model get(int index) {
        return items.get(index);
    }

    public ModelDef getItemModelDef() {
        return itemModelDef;
    }

    public void add(Model model) {
        items.add(model);
    }

    public void remove(int index) {
        items.remove(index);
    }

    public void set(int index, Model item) {
        items.set(index, item);
    }

    public List<Model> getItems() {
        return items;
    }
}
