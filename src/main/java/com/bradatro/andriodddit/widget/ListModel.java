package com.bradatro.andriodddit.widget;

/**
 * Source of entries for DropDownList and its dialog.
 */
public interface ListModel {
	/**
	 * 获取项总数
	 */
	public int getCount();
	/**
	 * 获取指定位置项 
	 * @param position 位置
	 * @return  返回项
	 */
	public ListItem getItem(int position);
	/**
	 * 查找指定值的项
	 * @param attributeName 属性名
	 * @param value 指定值
	 * @return 未找到则返回null
	 */
	public ListItem findItem(String attributeName,Object value);
}
