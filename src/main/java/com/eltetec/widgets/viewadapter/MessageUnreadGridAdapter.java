/*
 * Fills each tile of img_text_unread_base_view_item from an UnreadItem: name, icon, unread badge
 * and the item's own click listener. AbstractAdapter handles view reuse and calls convert once per
 * tile.
 */
package com.eltetec.widgets.viewadapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.List;

/**
 * Shortcut tiles with an icon, a name and, when there is something new, the unread count.
 */
public class MessageUnreadGridAdapter extends AbstractAdapter<MessageUnreadGridAdapter.UnreadItem> {

	/**
	 * Tile data. convert reads these private fields directly, which it can do because the class is
	 * nested.
	 */
	public static class UnreadItem {
		private int unread;
		private String name;
		private int imgResId;
		private View.OnClickListener onClickListener;

		public UnreadItem(int unread, String name, int imgResId, View.OnClickListener onClickListener) {
			this.unread = unread;
			this.name = name;
			this.imgResId = imgResId;
			this.onClickListener = onClickListener;
		}
	}

	public MessageUnreadGridAdapter(Context context, List<UnreadItem> mDatas) {
		super(context, mDatas, R.layout.img_text_unread_base_view_item);
	}

	@Override
	public void convert(BaseViewHolder holder, UnreadItem item, int position) {
		holder.setText(R.id.name, item.name);
		holder.setImageResource(R.id.image, item.imgResId);
		TextView count = holder.getView(R.id.count);
		// A zero or negative count hides the badge with GONE. The text is still set every time, so
		// a reused tile never keeps an old number.
		count.setVisibility(item.unread > 0 ? View.VISIBLE : View.GONE);
		count.setText(String.valueOf(item.unread));
		// The listener goes on the whole tile and is reset on every bind, so a reused tile acts
		// for its current item. A null listener clears it.
		holder.getView(R.id.root_view).setOnClickListener(item.onClickListener);
	}
}
