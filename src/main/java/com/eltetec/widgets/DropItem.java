/*
 * Key-value pair for list rows, where value is the text shown and key holds any caller data.
 */
package com.eltetec.widgets;

import java.io.Serializable;

/**
 * 下拉列表项实体类
 */
public class DropItem implements Serializable {

	public Object key;
	
	public String value;

	public DropItem() {
		
	}

	public DropItem(Object key, String value) {
		this.key = key;
		this.value = value;
	}
}
