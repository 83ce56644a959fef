/*
 * Full-width popup menu for one list item with open, delete and cancel buttons. The caller's
 * listener handles open and delete, while cancel, or releasing a touch above the menu panel,
 * closes the popup.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bradatro.oa.R;

/**
 * 讲师菜单
 */
public class LecturerAccessordPopupWind extends PopupWindow{
	private View mMenuView;
	private Button btn_open,btn_delete,btn_cancle;
	/**
	 * pos is stored as the tag of both action buttons, so the shared listener can tell through
	 * getTag() which item was chosen. A non-empty op replaces the open button's label.
	 */
	public LecturerAccessordPopupWind(Activity context, View.OnClickListener itemsOnClick,int pos,String op) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.lectureraccessord_popwindow, null);
		btn_open = (Button) mMenuView.findViewById(R.id.lectureraccessturer_btn_open);
		if(!TextUtils.isEmpty(op)){
			btn_open.setText(op);
		}
		btn_delete = (Button) mMenuView.findViewById(R.id.lectureraccessturer_btn_delete);
		btn_open.setTag(pos);
		btn_delete.setTag(pos);
		btn_cancle = (Button) mMenuView.findViewById(R.id.lectureraccessturer_btn_cancle);
		//设置按钮监听
		btn_open.setOnClickListener(itemsOnClick);
		btn_delete.setOnClickListener(itemsOnClick);
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popuStyle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Releasing a touch above the top of the menu panel dismisses the popup. For
				// example, with the panel top at 600px, a release at y=250 closes it and one at
				// y=700 does not. Every touch is consumed by returning true.
				int height = mMenuView.findViewById(R.id.lectureraccessturer_pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});

	}
}
