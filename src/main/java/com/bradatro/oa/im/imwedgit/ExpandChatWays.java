/*
 * Shows chat options as a transparent four-column grid of icon-and-label tiles, built from a list
 * of ItemInfo. The inner ChatAdapter draws each tile from that list. The same list is kept here so
 * a tapped position can be turned back into its chat type. setClick must be called to fill the
 * grid and register an ItemClickL. Until it is, taps fall through to the superclass's own click
 * handling. After it, each tap passes the tile's ChatTypeEnum to that listener.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imenum.ChatTypeEnum;
import com.bradatro.oa.im.improvider.ItemInfo;
import com.bradatro.oa.im.imutil.ImUtils;

import java.util.ArrayList;

public class ExpandChatWays extends com.eltetec.widgets.ExpandChatWays {

	/**
	 * Shared with ChatAdapter, so a click position indexes the same entry the tile was drawn from.
	 * It stays null until setClick runs.
	 */
	ArrayList<ItemInfo> mDate = null;

	public ExpandChatWays(Context context) {
		super(context);
		initGraidView(context);
	}

	public ExpandChatWays(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGraidView(context);
	}

	public ExpandChatWays(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGraidView(context);
	}

	/**
	 * The list is stored before itemClickL is assigned, so once onItemClick sees a listener it can
	 * index mDate. Calling this again swaps both the adapter and the listener.
	 */
	public void setClick(Activity context, ItemClickL itemClickL, ArrayList<ItemInfo> mDate) {
		this.mDate = mDate;
		ChatAdapter chatAdapter = new ChatAdapter(context, mDate);
		this.setAdapter(chatAdapter);
		// Registers this view as its own click listener, so every tap goes through onItemClick
		// below.
		this.setOnItemClickListener(this);
		this.itemClickL = itemClickL;
	}

	ItemClickL itemClickL;

	public interface ItemClickL {
		void onItemClickL(ChatTypeEnum chatTypeEnum);
	}

	/**
	 * Every constructor calls this. "#00000000" has zero alpha, so the selector, background and
	 * cache hint are fully transparent and a tap shows no highlight. Tiles sit 1px apart.
	 */
	private void initGraidView(Context context) {
		this.setNumColumns(4);
		this.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
		this.setBackgroundColor(Color.parseColor("#00000000"));
		this.setCacheColorHint(Color.parseColor("#00000000"));
		this.setHorizontalSpacing(1);
		this.setVerticalSpacing(1);
		this.setPersistentDrawingCache(0);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(layoutParams);
		this.setGravity(Gravity.CENTER);
	}

	private class ChatAdapter extends BaseAdapter {

		private ArrayList<ItemInfo> mDate;
		private LayoutInflater inflater;

		public ChatAdapter(Activity context, ArrayList<ItemInfo> mDate) {
			this.mDate = mDate;
			context.getLayoutInflater();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDate.size();
		}

		@Override
		public ItemInfo getItem(int position) {
			return mDate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the holder pattern. A new row is inflated and its views are stored in the tag. A
		 * recycled convertView has its holder read back, so findViewById runs once per row view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = inflater.inflate(R.layout.expand_chat_ways_adapter_item, null);
				viewHold.imgIcon = (ImageView) convertView.findViewById(R.id.expand_chat_ways_adapter_item_icon);
				viewHold.textName = (TextView) convertView.findViewById(R.id.expand_chat_ways_adapter_item_name);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			ItemInfo itemInfo = mDate.get(position);
			viewHold.imgIcon.setImageResource(itemInfo.getDrawableRes());
			String value = itemInfo.getValue();
			// TextUtils.isEmpty is true for both null and "", so either case uses the text ImUtils
			// derives from the item's chat type.
			if (TextUtils.isEmpty(value)) {
				value = ImUtils.getEnumFieldValue(itemInfo.getChatType());
			}
			viewHold.textName.setText(value);
			return convertView;
		}
	}

	static class ViewHold {
		ImageView imgIcon;
		TextView textName;
	}

	/**
	 * With no ItemClickL registered, the tap is handed to the superclass unchanged. Otherwise
	 * mDate.get(position) picks the tapped entry and only its chat type is passed on.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemClickL == null) { // set up through the new client's setClick
			super.onItemClick(parent, view, position, id);
			return;
		}
		itemClickL.onItemClickL(mDate.get(position).getChatType());
	}

}
