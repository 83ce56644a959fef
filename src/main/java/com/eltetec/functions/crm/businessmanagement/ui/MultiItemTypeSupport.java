/*
 * Strategy that a multi-type adapter asks for each row's layout and view type.
 */
package com.eltetec.functions.crm.businessmanagement.ui;

/**
 * 多种ItemView的支持
 */
public interface MultiItemTypeSupport<T> {
	int getLayoutId(int position, T msg);

	int getViewTypeCount();

	int getItemViewType(int postion, T msg);
}
