/*
 * Lets a bean give a text description of itself through one method.
 */
package com.eltetec.widgets.crm.ui;

public interface BeanDetail {
	String getDescription();
}
