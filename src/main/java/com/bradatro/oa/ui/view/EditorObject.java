/*
 * An editor bound to a named field, with a settable value and change listeners.
 */
package com.bradatro.oa.ui.view;

public interface EditorObject {
    void addValueChangedListener(ValueChangedListener listener);

    void removeValueChangedListener(ValueChangedListener listener);

    String getBindField();

    void setValue(Object value);

    Object getValue();
}
