package com.eltetec.chat.bpmchat.ui.view.widget;

/**
 * Maps a shown entry back to the value that gets stored.
 */
public interface ListItem {
	/**
	 * 获取存储值
	 * 由于保存的内容和显示的内容不一样。所以显示的是getName()方法，这个方法就是返回保存的值
	 * <p>Description: </p>
	 * @param value
	 * @return Object
	 */
	Object getValue(Object value);
}
