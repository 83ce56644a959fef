/*
 * Names an edit item's editor kind and the field it binds to.
 */
package com.bradatro.oa.ui.view;

public interface EditItemDef {
    EditItemType getType();
    String getBindField();
}
