/*
 * Editors expose their content as an untyped value to get and set.
 */
package com.eltetec.widgets.crm.widget;

public interface Editable {

	public Object getValue();

	public void setValue(Object value);
}
