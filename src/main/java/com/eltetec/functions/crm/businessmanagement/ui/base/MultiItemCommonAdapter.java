/*
 * A subclass supplies a MultiItemTypeSupport and implements convert. For each position, getView
 * asks the support which layout to use, obtains a ViewHolder for that layout and passes it to
 * convert to bind the item.
 */
package com.eltetec.functions.crm.businessmanagement.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows may use different layouts, chosen per item by a MultiItemTypeSupport.
 */
public abstract class MultiItemCommonAdapter<T> extends BaseAdapter {
	/**
	 * getItemViewType must return values from 0 to getViewTypeCount() - 1, as ListView requires,
	 * while getLayoutId picks the layout to inflate for the row.
	 */
	public interface MultiItemTypeSupport<T> {
		int getLayoutId(int position, T t);

		int getViewTypeCount();

		int getItemViewType(int position, T t);
	}

	protected Context mContext;
	protected List<T> mDatas;
	protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

	public MultiItemCommonAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
		this.mContext = context;
		this.mDatas = datas;
		this.mMultiItemTypeSupport = multiItemTypeSupport;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		// There is no range or null check here, so this must be called only for positions below
		// getCount.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so an id follows the slot, not the item, once the
		// list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mMultiItemTypeSupport.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mMultiItemTypeSupport.getItemViewType(position, getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layoutId = mMultiItemTypeSupport.getLayoutId(position, getItem(position));
		// ViewHolder.get reuses convertView only when it was inflated from this same layoutId;
		// otherwise it inflates a fresh row.
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T t);
}
