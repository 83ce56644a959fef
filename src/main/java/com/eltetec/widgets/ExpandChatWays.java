/*
 * Shows a four-column grid of ItemInfo entries as icon-and-label cells and reports each tap as a
 * chat type plus a position. setClick must be called before use, because it stores the list,
 * builds the adapter over that same list and registers the callback; addItem and onItemClick
 * depend on all three. The grid and the adapter share one ArrayList, so addItem only appends and
 * asks the adapter to redraw.
 */
package com.eltetec.widgets;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.chat.ChatTypeEnum;
import com.eltetec.chat.ItemInfo;
import com.eltetec.res.R;
import com.eltetec.utils.ImUtils;

import java.util.ArrayList;

public class ExpandChatWays extends GridView implements AdapterView.OnItemClickListener{
	
	/**
	 * Callback that receives the tapped item's chat type and its grid position.
	 */
	public interface ItemClickL{
		
		public void onItemClickL(ChatTypeEnum chatType,int position);
	}
	
	private ChatAdapter chatAdapter;
	
	private ItemClickL itemClickL;
	
	private ArrayList<ItemInfo> mDate;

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
	
	public void setClick(Activity activity,ItemClickL itemClickL,ArrayList<ItemInfo> mDate){
		
		// The list is kept by reference, so changes the caller makes to it show up once the
		// adapter is notified.
		this.mDate=mDate;
		chatAdapter = new ChatAdapter(activity,mDate);
		setAdapter(chatAdapter);
		setOnItemClickListener(this);
		this.itemClickL=itemClickL;
	}
	
	public void addItem(ItemInfo itemInfo){
		mDate.add(itemInfo);
		chatAdapter.notifyDataSetChanged();
	}
	
	private void initGraidView(Context context) {
		
		setNumColumns(4);
		// A fully transparent selector and cache hint mean taps and scrolling paint no colour over
		// the chat background.
		setSelector(new ColorDrawable(Color.parseColor("#00000000")));// 设置默认的点击背景色
		setBackgroundColor(getResources().getColor(R.color.chat_bg));
		setCacheColorHint(Color.parseColor("#00000000"));
		setHorizontalSpacing(1);
		setVerticalSpacing(1);
		setPersistentDrawingCache(0);
		setLayoutParams(new  AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
		setGravity(Gravity.CENTER);
	}
	
	private class ChatAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		
		private ArrayList<ItemInfo> mDate;

		public ChatAdapter(Activity context,ArrayList<ItemInfo> mDate){
			this.mDate=mDate;
			inflater = context.getLayoutInflater();
			inflater= LayoutInflater.from(context);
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

		@Override
		public View getView(int position, View view, ViewGroup group) {

			ViewHold hold = null;
			// Cell views are recycled. A new one is inflated, and its ViewHold cached in the tag,
			// only when the grid passes in no view to reuse.
			if (view == null) {
				hold = new ViewHold();
				view = inflater.inflate(R.layout.expand_chat_ways_adapter_item,
						null);
				hold.imgIcon = (ImageView) view.findViewById(R.id.expand_chat_ways_adapter_item_icon);
				hold.textName = (TextView) view.findViewById(R.id.expand_chat_ways_adapter_item_name);
				view.setTag(hold);
			} else {
				hold = (ViewHold) view.getTag();
			}
			ItemInfo info=mDate.get(position);
			hold.imgIcon.setImageResource(info.getDrawableRes());
			String name=info.getValue();
			// A null or empty label falls back to text derived from the item's chat type.
			if(TextUtils.isEmpty(name)){
				name=ImUtils.getEnumFieldValue(info.getChatType());
			}
			hold.textName.setText(name);
			return view;
		}
	}
	
	/**
	 * itemview 持有者
	 */
	static class ViewHold {

		ImageView imgIcon;

		TextView textName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// itemClickL is assigned only in setClick, so a tap before that call has no callback to
		// reach.
		this.itemClickL.onItemClickL(mDate.get(position).getChatType(),position);
		
	}
	
}
