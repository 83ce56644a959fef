/*
 * Inflates a row layout once and caches its child views by id. get returns the holder stored in a
 * recycled row's tag, or makes a new one. AbstractAdapter calls get in getView and binds through
 * the setters, each of which finds its view through the cache.
 */
package com.eltetec.widgets.viewadapter.baseadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row's views by id, so each is looked up once while the row is reused.
 */
public class BaseViewHolder {
	/**
	 * Maps view id to view. An id not found in the row is stored as null and looked up again on
	 * the next request.
	 */
	private SparseArray<View> views = new SparseArray<View>();
	private View convertView;

	private BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
		// attachToRoot is false, so the list attaches the row itself, while parent still supplies
		// the layout params.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag links the row back to this holder, so get can find it when the row is recycled.
		convertView.setTag(this);
	}

	public static BaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new BaseViewHolder(context, parent, layoutId);
		}
		// Every convertView must have come from this class; a row tagged with anything else fails
		// the cast.
		return (BaseViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails where the caller assigns
		// the result.
		return (V) view;
	}

	public void setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
	}

	public void setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
	}

	public void setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
	}

	public void setImageBitmapDrable(int viewId, Drawable drawable) {
		ImageView view = getView(viewId);
		view.setImageDrawable(drawable);
	}
}
