/*
 * Base list adapter. getView gets a holder for the row, new or reused, and passes it with the item
 * to convert, which subclasses implement. The list given to the constructor is kept by reference,
 * so changes to it show after notifyDataSetChanged.
 */
package com.eltetec.widgets.viewadapter.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltetec.services.connectservice.EltetecApplication;

import java.util.List;

/**
 * A list adapter over mDatas that inflates layoutId once per row and lets subclasses fill it in convert.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected int layoutId;
	/**
	 * The application context cast to EltetecApplication, for subclasses to use; the cast fails
	 * under any other Application class.
	 */
	protected EltetecApplication application;

	public AbstractAdapter(Context context, List<T> mDatas, int layoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.layoutId = layoutId;
		this.application = (EltetecApplication) context.getApplicationContext();
	}

	public List<T> getmDatas() {
		return mDatas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever its last bind set, so convert must set every view of the
		// row, not only those that differ from the layout's defaults.
		BaseViewHolder holder = BaseViewHolder.get(mContext, convertView, parent, layoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public abstract void convert(BaseViewHolder holder, T item, int position);
}
