/*
 * Callback with an editor's old and new value after a change.
 */
package com.bradatro.oa.ui.view;

public interface ValueChangedListener {
    void valueChanged(EditorObject editorObject, Object oldValue, Object newValue);
}
