/*
 * Holds the shared state of a form field editor: the key it binds to, its outer view, label view
 * and edit view, and the context taken from the outer view. Subclasses call
 * fireValueChangedListener after changing their value, and it calls every registered listener in
 * order of registration, passing this editor, the old value and the new value.
 */
package com.bradatro.oa.ui.view.impl.editobjects;

import android.content.Context;
import android.view.View;

import com.bradatro.oa.ui.view.EditorObject;
import com.bradatro.oa.ui.view.ValueChangedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditorObject implements EditorObject {
    /**
     * Read from view in the constructor, so view must not be null.
     */
    private Context context;
    protected String bindField;
    protected View view;
    protected View editView;
    protected View labelView;

    public AbstractEditorObject(String bindField, View view, View labelView, View editView) {
        this.bindField = bindField;
        this.view = view;
        this.editView = editView;
        this.labelView = labelView;
        context = view.getContext();
    }

    /**
     * A list, so adding the same listener twice makes it receive each change twice; remove drops
     * one entry.
     */
    private List<ValueChangedListener> listeners = new ArrayList<ValueChangedListener>();

    @Override
    public void addValueChangedListener(ValueChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeValueChangedListener(ValueChangedListener listener) {
        listeners.remove(listener);
    }

    protected void fireValueChangedListener(Object oldValue, Object newValue) {
        for (ValueChangedListener listener : listeners) {
            listener.valueChanged(this, oldValue, newValue);
        }
    }

    @Override
    public String getBindField() {
        return bindField;
    }

    public View getView() {
        return view;
    }

    public View getEditView() {
        return editView;
    }

    public View getLabelView() {
        return labelView;
    }

    public  Context getContext(){
        return  context;
    }


}
