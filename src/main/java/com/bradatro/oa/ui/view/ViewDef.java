/*
 * A view definition: an id and the edit items to build, in order.
 */
package com.bradatro.oa.ui.view;

public interface ViewDef {
    String getId();
    EditItemDef[] getItemDefs();
}
