/*
 * Holds an EnumDef array for drop-down lists and maps an id back to its display name.
 */
package com.bradatro.oa.ui.view.widget;

import com.bradatro.oa.ui.model.impl.EnumDef;

public class DropListModle implements ListItem {

    private EnumDef[] enumDefs;

    public DropListModle(EnumDef[] enumDefs) {
        this.enumDefs = enumDefs;
    }

    public EnumDef[] getDropList() {
        return enumDefs;
    }

    @Override
    public Object getValue(Object id) {
        // A linear scan returns the first match's name, or null when nothing matches. A null id
        // throws.
        String name = null;
        for (int i = 0; i < enumDefs.length; i++) {
            EnumDef itemList = enumDefs[i];
            if (id.equals(itemList.getId())) {
                name = itemList.getName();
                break;
            }
        }
        return name;
    }
}
