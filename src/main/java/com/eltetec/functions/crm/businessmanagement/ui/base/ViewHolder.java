/*
 * The constructor inflates a layout into a detached row and tags that row with this holder, so
 * that get can later read the holder back from a recycled view and compare layout ids.
 */
package com.eltetec.functions.crm.businessmanagement.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a MultiItemCommonAdapter and the layout it was inflated from; a recycled row is reused
 * only for the same layout.
 */
public class ViewHolder {
	private View convertView;
	private int layoutId;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.layoutId = layoutId;
		// attachToRoot is false, so parent only supplies the layout params, and the list attaches
		// the row itself.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get reads this tag back, so every convertView passed to get must have been created by
		// this class.
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView != null && ((ViewHolder) convertView.getTag()).layoutId == layoutId) {
			return (ViewHolder) convertView.getTag();
		}
		return new ViewHolder(context, parent, layoutId);
	}

	public View getConvertView() {
		return convertView;
	}

	public int getLayoutId() {
		return layoutId;
	}
}
