/*
 * Ordered list of child models sharing one item definition, remembering its owning model and
 * field. Index operations delegate to an ArrayList and throw IndexOutOfBoundsException on a bad
 * index; getItems returns the live list, which Model.toJsonObject walks to build a JSON array.
 */
package com.bradatro.oa.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelList implements Serializable {
	private ModelDef itemModelDef;
	private List<Model> items = new ArrayList<>();
	private Model parent;
	private ModelFieldDef parentModelField;

	public ModelList(ModelDef itemModelDef, Model parent, ModelFieldDef parentModelField) {
		this.itemModelDef = itemModelDef;
		this.parent = parent;
		this.parentModelField = parentModelField;
	}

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
