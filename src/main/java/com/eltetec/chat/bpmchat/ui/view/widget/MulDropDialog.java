/*
 * Shows a multi-select dialog over a DropListModle, where a MulDropAdapter both draws the checkbox
 * rows and handles taps. The selection list is shared with the caller and changed as rows are
 * tapped. Pressing the sure button reports that list through MulEnumEditBack, and the dialog does
 * not dismiss itself there.
 */
package com.eltetec.chat.bpmchat.ui.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;
import com.eltetec.res.R;

import java.util.ArrayList;
import java.util.List;

public class MulDropDialog extends Dialog {
	private Context context;
	private DropListModle dropListModle;
	private MulEnumEditBack mulEnumEditBack;
	private List<EnumDef> selectsItems;

	public MulDropDialog(Context context, DropListModle dropListModle,
			List<EnumDef> selectsItems, MulEnumEditBack mulEnumEditBack) {
		super(context);
		this.context = context;
		this.dropListModle = dropListModle;
		this.mulEnumEditBack = mulEnumEditBack;
		// A null selection becomes a fresh empty list, because the adapter needs a list it can add
		// to. Otherwise the caller's list is edited directly, even if sure is never pressed.
		if (selectsItems == null) {
			this.selectsItems = new ArrayList<EnumDef>();
		} else {
			this.selectsItems = selectsItems;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(
				R.layout.mul_downdown_list, null);
		setContentView(view);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		final MulDropAdapter mulDropAdapter = new MulDropAdapter(context,
				dropListModle, selectsItems);
		listView.setAdapter(mulDropAdapter);
		// The adapter is also the click listener, so taps change the same list it draws from.
		listView.setOnItemClickListener(mulDropAdapter);
		// Looked up on the dialog after setContentView, so the button comes from the inflated
		// layout.
		Button button = (Button) findViewById(R.id.sure);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the live selection list, including any changes made before this press.
				mulEnumEditBack.finishCheckItems(mulDropAdapter
						.finishChecked());
			}
		});
	}

	/**
	 * A null or empty title is ignored; call it only after onCreate, once dialog_title exists in
	 * the layout.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			TextView subTileView = (TextView) findViewById(R.id.dialog_title);
			subTileView.setText(title);
		}
	}
}
