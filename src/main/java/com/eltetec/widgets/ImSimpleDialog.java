/*
 * Builds a list dialog from text rows added at runtime; each row closes the dialog and then runs
 * its own listener. The no-title constructor hides the title and its divider, while the other
 * constructor sets the title text. Rows are appended to the same LinearLayout in call order, and
 * itemCount lets addLine place a 1px divider only between rows.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;

import java.util.List;

public class ImSimpleDialog extends BaseDialog {
	
	private int itemCount=0;
	
	private boolean titleIsEmpty=false;
	
	private LinearLayout rootLin;
	
	private Context context;
	

	public ImSimpleDialog(Activity activity) {
		super(activity);
		this.context=activity;
		setContentView(R.layout.im_simple_dialog);
		findViewById(R.id.dialog_title).setVisibility(View.GONE);
		findViewById(R.id.view_lin).setVisibility(View.GONE);
		rootLin=(LinearLayout)findViewById(R.id.lin);
		titleIsEmpty=true;
	}
	
	public ImSimpleDialog(Activity activity,String title) {
		super(activity);
		this.context=activity;
		setContentView(R.layout.im_simple_dialog);
		((TextView)findViewById(R.id.dialog_title)).setText(title);
		rootLin=(LinearLayout)findViewById(R.id.lin);
		titleIsEmpty=false;
	}

	@Override
	protected void createView() {
		
	}

	/**
	 * A null list adds nothing; the method returns this so calls can be chained.
	 */
	public ImSimpleDialog createItems(List<Item> items){
		if(items != null)
		for(Item item:items){
			createItem(item);
		}
		return this;
	}
	
	public void createItem(final Item item){
		// Items that are null or have no listener are skipped and not counted. For example, A,
		// then B with a null listener, then C gives rows A, divider, C.
		if(item != null && item.getOnClickListener() != null){
			addLine();
			final TextView textView = new TextView(context);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setMinHeight(PxUtil.dip2px(context, 48));
			textView.setLayoutParams(p);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(16f);
			textView.setText(item.getText());
			textView.setClickable(true);
			textView.setBackgroundResource(R.drawable.geb_click_view);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(PxUtil.dip2px(context, 18), 0, PxUtil.dip2px(context, 8), 0);
	        textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes first, then the item's listener runs with the row as its
					// view.
					dismissD();
					item.getOnClickListener().onClick(textView);
				}
			});
	        rootLin.addView(textView);
	        itemCount++;
		}
	}
	
	private void addLine(){
		// No divider goes before the first row, since itemCount is still 0 at that point.
		if(itemCount > 0){
			TextView view = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width = LinearLayout.LayoutParams.FILL_PARENT;
			// The height of 1 is in raw pixels, not dp, so the divider stays one physical pixel
			// thick.
			params.height = 1;
			params.setMargins(0, 0, 0, 0);
			view.setLayoutParams(params);
			view.setBackgroundColor(context.getResources().getColor(R.color.line_bg));
			rootLin.addView(view);
		}
	}
	
	public static class Item{
		private String text;
		private View.OnClickListener onClickListener;
		
		public Item(String text,View.OnClickListener onClickListener){
			this.text = text;
			this.onClickListener = onClickListener;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}
	}

}
