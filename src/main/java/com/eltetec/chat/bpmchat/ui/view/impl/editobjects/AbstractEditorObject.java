/*
 * Base for form field editors: it holds the bound field name, the row view with its label and edit
 * views, and a list of value-change listeners. Subclasses store and display the value in their own
 * way and call fireValueChangedListener to tell listeners about a change. The context and
 * application are taken from the row view once, at construction, and are shared by every subclass.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.content.Context;
import android.view.View;

import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.ValueChangedListener;
import com.eltetec.services.connectservice.EltetecApplication;

import java.util.ArrayList;
import java.util.List;

public abstract  class AbstractEditorObject implements EditorObject {
    protected String bindField;
    protected View view;
    protected View labelView;
    protected View editView;
    protected EltetecApplication application;
    private Context context;
    public AbstractEditorObject(String bindField, View view, View labelView,
            View editView, Boolean isNullable) {
        super();
        this.bindField = bindField;
        this.view = view;
        this.editView = editView;
        this.labelView=labelView;
        // Constructor requires a non-null view; the context and application come from it, and the
        // application context must be a EltetecApplication or the cast throws.
        context=view.getContext();
        application=(EltetecApplication)context.getApplicationContext();
        this.isNullable=isNullable;
    }
    /**
     * Declared after the constructor but set only inside it, so it holds whatever Boolean the
     * caller passed, including null.
     */
    protected Boolean isNullable;
    @Override
    public Boolean isNullable() {
        return isNullable;
    }
    private List<ValueChangedListener> listeners = new ArrayList<ValueChangedListener>();

    @Override
    public void addValueChangedListener(ValueChangedListener listener) {
        // The list allows duplicates, so a listener added twice is notified twice per change.
        this.listeners.add(listener);
    }

    @Override
    public void removeValueChangedListener(ValueChangedListener listener) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice still
        // gets one notification after a single remove.
        this.listeners.remove(listener);
    }

    /**
     * Listeners run in the order they were added, and each gets this editor as the source. An
     * exception from one listener stops the loop, so the listeners after it are not called.
     */
    protected void fireValueChangedListener(Object oldValue, Object newValue) {
        for (ValueChangedListener listener : this.listeners)
            listener.valueChanged(this, oldValue, newValue);
    }

    @Override
    public String getBindField() {
        return this.bindField;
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
    public Context getContext() {
        return context;
    }

}
