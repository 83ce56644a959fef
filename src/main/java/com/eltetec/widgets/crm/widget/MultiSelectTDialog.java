/*
 * Shows a checkable list of TypeChoice entries through TypeDialogAdapter. Tapping a row toggles it
 * with selectBox. The confirm button passes the adapter's selected entries to OnSelectFinish and
 * then dismisses the dialog. If nothing is selected, a toast appears and the dialog stays open.
 * Touching outside the dialog cancels it, and showD shows it with a key listener that dismisses it
 * on back.
 */
package com.eltetec.widgets.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.viewadapter.TypeDialogAdapter;

import java.util.List;

public class MultiSelectTDialog extends Dialog implements
		AdapterView.OnItemClickListener {
	private TypeDialogAdapter typeDialogAdapter;
	private ListView mListView = null;
	private Button button;
	private Context context; // dialog的上下文
	private OnSelectFinish onSelectFinish;
	private List list;
	private String title;

	/**
	 * 如果想修改弹窗的样式 （大小， 动画等） 只需要修改它的style
	 */
	public MultiSelectTDialog(Context context, String title,
			OnSelectFinish onSelectFinish, List list) {
		super(context, R.style.Transparent);
		this.context = context;
		this.onSelectFinish = onSelectFinish;
		this.list = list;
		this.title = title;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout mainLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_public_type_list, null);
		setContentView(mainLayout);
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(title);
		button = (Button) findViewById(R.id.syrenia_topview_btnOk);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		// This must run after mListView is found, because initData sets the adapter on it.
		initData();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<TypeDialogAdapter.TypeChoice> list = typeDialogAdapter
						.getSelectNodes();
				// An empty selection never reaches the callback, so OnSelectFinish only ever sees
				// at least one choice.
				if (list.size() > 0) {
					onSelectFinish.finish(list);
					dismiss();
				} else {
					ToastUtil
							.showToast(context, 2, context
									.getString(R.string.cutomer_addway_title));
				}
			}
		});
	}

	/**
	 * 初始化dialog的数据
	 */
	private void initData() {
		typeDialogAdapter = new TypeDialogAdapter(context, list);
		mListView.setAdapter(typeDialogAdapter);
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
		// The adapter is fetched from the list view; it is the same object that initData stored in
		// typeDialogAdapter.
		TypeDialogAdapter tda = ((TypeDialogAdapter) mListView.getAdapter());
		tda.selectBox(position);
	}

	/**
	 * 显示dialog，按返回键时关闭
	 */
	public void showD() {
		setCancelable(true);
		this.show();
		// The listener is installed after show. Returning true for back consumes the key, so the
		// dialog is dismissed here and the default cancel does not run as well. Other keys return
		// false and go on to the default handling.
		setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					flag = true;
				}
				return flag;
			}
		});
	}

	/**
	 * This dialog calls finish only with the non-empty list of selected choices, and does so just
	 * before it dismisses itself.
	 */
	public interface OnSelectFinish {
		void finish(List<TypeDialogAdapter.TypeChoice> list);
	}
}
