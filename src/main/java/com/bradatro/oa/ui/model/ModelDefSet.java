/*
 * Registry of model definitions by id whose first added definition becomes the main one; re-adding
 * an id replaces the map entry but never changes the main definition. References are queued
 * separately, bound in insertion order by bindReferences, and stay queued until clearReferences,
 * so a second bind pass calls each again.
 */
package com.bradatro.oa.ui.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelDefSet {
	private Map<String, ModelDef> values = new HashMap<>();
	private List<ModelDefReference> references = new ArrayList<>();
	private ModelDef mainModelDef;

	public void set(ModelDef modelDef) {
		values.put(modelDef.getId(), modelDef);
		if (mainModelDef == null) {
			mainModelDef = modelDef;
		}
	}

	public ModelDef get(String id) {
		return values.get(id);
	}

	public void addModelDefReference(ModelDefReference reference) {
		references.add(reference);
	}

	public void bindReferences() {
		for (ModelDefReference r : references) {
			r.bind();
		}
	}

	public ModelDef getMainModelDef() {
		return mainModelDef;
	}

	public void clearReferences() {
		references.clear();
	}

	public Map<String, ModelDef> getValues() {
		return values;
	}
}
