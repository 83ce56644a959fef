/*
 * Callback that Model.firePropertyChange invokes with a field and its old and new values.
 */
package com.eltetec.chat.bpmchat.ui.model;

public interface ModelPropertyChangedListener {
    void propertyChanged(ModelFieldDef field, Object oldValue, Object newValue);
}
