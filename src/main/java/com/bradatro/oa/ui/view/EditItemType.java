/*
 * Editor kinds, each mapped to one builder in EditorObjectBuilder.
 */
package com.bradatro.oa.ui.view;

import java.io.Serializable;

public enum EditItemType implements Serializable {
    Label,
    Number,
    Text,
    DropList,
    ListModel,
    Date,
    Employee
}
