/*
 * Name-keyed get and set access that EditActivity reads starting values from and saves edits into.
 */
package com.eltetec.widgets.crm.ui;

public interface BindObject {
	void setAttribute(String name,Object value);
	Object getAttribute(String name);
}
