/*
 * Builds a popup menu of icon-and-text rows from PopItem entries and shows it below an anchor
 * view. The constructor builds the row views once into a vertical container. Each show call wraps
 * that same container in a new PopupWindow and stores it in popupWindow, so row clicks can dismiss
 * it. Tapping a row closes the popup if it is showing, then runs that item's listener if there is
 * one. Rows sit on a coloured column read from a string resource, with white dividers between
 * them.
 */
package com.eltetec.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;

public class SyreniaPopWindow {

	private PopupWindow popupWindow;
	
	private LinearLayout view;
	
	private Context context;
	
	public SyreniaPopWindow(Context context,PopItem[] popItems){
		this.context = context;
		 view = new LinearLayout(context);
		 view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		 LinearLayout lin = new LinearLayout(context);
		 lin.setOrientation(LinearLayout.VERTICAL);
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		 // The 7dp right margin leaves a gap between the coloured column and the popup's right
		 // edge.
		 lp.setMargins(0, 0, PxUtil.dip2px(context, 7), 0);
		lin.setLayoutParams(lp);
		// The string resource must hold a colour that Color.parseColor accepts, or it throws
		// IllegalArgumentException.
		lin.setBackgroundColor(Color.parseColor(context.getResources().getString(R.string.syrenia_popwind_color)));
		view.addView(lin);
		// The divider check compares references, so no divider follows the last element or any
		// other slot holding that same object. An empty array builds no rows and never reads the
		// last index.
		for(PopItem popItem:popItems){
			createItemView(lin,popItem,popItem != popItems[popItems.length-1]);
		}
	}
	
	
	public void createPopupWindow(){
		 // The local window is assigned to the field only after it is configured, and each call
		 // replaces the earlier window.
		 PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
         popupWindow.setFocusable(true);
         popupWindow.setOutsideTouchable(true);
         // A background drawable, together with focus and outside-touchable, lets a touch outside
         // the popup or the back key dismiss it.
         popupWindow.setBackgroundDrawable(new BitmapDrawable());
         this.popupWindow = popupWindow;
	}
	
	private void createItemView(LinearLayout lin,final PopItem popItem,boolean needLine){
		final LinearLayout itemLin = new LinearLayout(context);
		itemLin.setMinimumHeight(PxUtil.dip2px(context, 50));
		itemLin.setMinimumWidth(PxUtil.dip2px(context, 170));
		itemLin.setOrientation(LinearLayout.HORIZONTAL);
		// An imgId of 0 means no icon, and the text sits alone in the row. That 0 is the default
		// left by the no-argument and two-argument PopItem constructors.
		if(popItem.getImgId()>0){
			ImageView imageView = new ImageView(context);
	   		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	   		 params.height = PxUtil.dip2px(context, 30);
	   		 params.width = PxUtil.dip2px(context, 30);
	   		 params.gravity=Gravity.CENTER_VERTICAL;
	   		params.setMargins(PxUtil.dip2px(context, 25), 0, 0, 0);
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(popItem.getImgId());
			imageView.setClickable(false);
			itemLin.addView(imageView);
		}
   		 TextView textView = new TextView(context);
         LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
         p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
         p.width = LinearLayout.LayoutParams.WRAP_CONTENT;
         p.gravity=Gravity.CENTER_VERTICAL;
         p.setMargins(PxUtil.dip2px(context, 15), 0, PxUtil.dip2px(context, 8), 0);
        textView.setLayoutParams(p);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(17f);
        textView.setText(popItem.getValue());
        textView.setClickable(false);
        itemLin.addView(textView);
        itemLin.setClickable(true);
        itemLin.setBackgroundResource(R.drawable.syrenia_popwind_press);
        itemLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field stays null until show has run, hence the check before dismissing.
				if(popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
				// Items built without a listener still close the popup but do nothing else.
				if(popItem.getOnClickListener() != null)
				popItem.getOnClickListener().onClick(itemLin);
			}
		});
        lin.addView(itemLin);
       
        if(needLine)
        lin.addView(createLine());
	}
	
	private View createLine(){
		 TextView view = new TextView(context);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
         params.width = LinearLayout.LayoutParams.FILL_PARENT;
         // The divider is 2 raw pixels thick, while its 10dp side margins scale with screen
         // density.
         params.height = 2;
         params.setMargins(PxUtil.dip2px(context, 10), 0, PxUtil.dip2px(context, 10), 0);
         view.setLayoutParams(params);
         view.setBackgroundColor(Color.WHITE);
         return view;
	}
	
	public void show(View v){
		// A fresh PopupWindow is created on every call and anchored below v with no offset.
		createPopupWindow();
		if(popupWindow != null)
		popupWindow.showAsDropDown(v);
	}
	
	public static class PopItem{
		private int imgId;
		private String value;
		
		/**
		 * Leaves imgId at 0, and value and listener null, until the setters are used.
		 */
		public PopItem(){}
		
		private View.OnClickListener onClickListener;
		
		 public PopItem(String value,View.OnClickListener onClickListener){
			this.value = value;
			this.onClickListener = onClickListener;
		}
		
		 public PopItem(int imgId,String value,View.OnClickListener onClickListener){
			 this.imgId=imgId;
			this.value = value;
			this.onClickListener = onClickListener;
		}

		public int getImgId() {
			return imgId;
		}

		public void setImgId(int imgId) {
			this.imgId = imgId;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}
		
	}
	
}
