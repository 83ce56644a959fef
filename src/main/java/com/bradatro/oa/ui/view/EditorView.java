/*
 * Holds one screen's editors and context and pushes a value into the editors bound to a property
 * name.
 */
package com.bradatro.oa.ui.view;

import android.content.Context;

public class EditorView {

    private EditorObject[] editorObjects;
    private Context context;

    public EditorView(Context context, EditorObject[] editorObjects) {
        if (context == null)
            throw new IllegalArgumentException("context is null");
        if (editorObjects == null)
            throw new IllegalArgumentException("editorObjects is null");
        this.context = context;
        this.editorObjects = editorObjects;
    }

    /**
     * Every editor whose bind field equals the property gets the value, so duplicates all update.
     * A null property throws NullPointerException.
     */
    public void bindValueToEditor(String property, Object value) {
        for (EditorObject editor : editorObjects)
            if (property.equals(editor.getBindField()))
                editor.setValue(value);
    }

    public EditorObject[] getEditorObjects() {
        return editorObjects;
    }

    public Context getContext() {
        return context;
    }
}
