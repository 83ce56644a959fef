/*
 * Holds a view definition as an identifier plus the array of edit item definitions. The array is
 * stored and returned as the same reference, so callers share it.
 */
package com.bradatro.oa.ui.view.impl;

import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.ViewDef;

import java.io.Serializable;

public class ViewDefImpl implements ViewDef, Serializable {
    private String id;
    private EditItemDef[] editItemDefs;

    public ViewDefImpl(String id, EditItemDef[] editItemDefs) {
        this.id = id;
        this.editItemDefs = editItemDefs;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public EditItemDef[] getItemDefs() {
        return editItemDefs;
    }
}
