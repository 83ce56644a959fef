package com.bradatro.andriodddit.widget;

/**
 * A list entry whose fields are read by attribute name.
 */
public interface ListItem {
	/**
	 * 获取项属性
	 * @param attributeName 属性名
	 * @return 属性值
	 */
	public Object getAttribute(String attributeName);
}
