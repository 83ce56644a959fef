/*
 * Value get and set contract shared by the editor widgets.
 */
package com.bradatro.andriodddit.widget;

public interface Editable{
	/**
	 * 获取值
	 */
	public Object getValue();
	/**
	 * 设置值
	 */
	public void setValue(Object value);
}
