/*
 * Called by Model.firePropertyChange with a field's old and new values.
 */
package com.bradatro.oa.ui.model;

public interface ModelPropertyChangedListener {
	void propertyChanged(ModelFieldDef fieldDef, Object oldValue, Object newValue);
}
