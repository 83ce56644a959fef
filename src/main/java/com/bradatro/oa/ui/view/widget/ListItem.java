/*
 * Contract for looking up a value, such as a display name, by id.
 */
package com.bradatro.oa.ui.view.widget;

public interface ListItem {
    public Object getValue(Object id);
}
