/*
 * Dialog that lists the items of one CustomerBaseType as choices and reports the chosen ids to a
 * callback. The constructor stores the activity, the type and the OnSelectFinish. onCreate
 * inflates the layout, sets the title from the type's enum field value, and calls initData to fill
 * the list from CustomerBaseData. Item taps are forwarded to the adapter's selectBox. The OK
 * button gathers each selected node's getImNUmber as a string, hands the list to the callback and
 * dismisses; if nothing is selected it shows a toast and stays open. showD shows the dialog and
 * makes the back key dismiss it.
 */
package com.eltetec.functions.business;

import android.app.Activity;
import android.app.Dialog;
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
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * XX类别对话框
 * 
 */
public class CustomerFindDialog extends Dialog implements
		AdapterView.OnItemClickListener {

	private Button button;
	private ListView mListView = null;
	private CustomerBaseType customerBaseType;
	private TypeDialogAdapter typeDialogAdapter;

	private OnSelectFinish onSelectFinish;
	private Activity activity;

	public CustomerFindDialog(Activity activity, CustomerBaseType customerBaseType,OnSelectFinish onSelectFinish) {
		super(activity, R.style.Transparent);
		// A tap outside the dialog closes it without calling the callback.
		setCanceledOnTouchOutside(true);
		this.activity = activity;
		this.customerBaseType = customerBaseType;
		this.onSelectFinish = onSelectFinish;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout linearLayout = (LinearLayout) this.getLayoutInflater()
				.inflate(R.layout.activity_public_type_list, null);
		setContentView(linearLayout);
		
		((TextView)findViewById(R.id.title)).setText(ImUtils
				.getEnumFieldValue(customerBaseType));
		
		button = (Button) findViewById(R.id.syrenia_topview_btnOk);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);

		initData();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// no adapter is set when there are no items
				List<TypeDialogAdapter.TypeChoice> list = typeDialogAdapter != null
						? typeDialogAdapter.getSeletedNodes()
						: new ArrayList<TypeDialogAdapter.TypeChoice>();

				// For example, selected choices with ids 3 and 7 reach the callback as ["3","7"].
				if (list.size() > 0) {
					ArrayList<String> salesList = new ArrayList<String>();
					for (int i = 0; i < list.size(); i++) {
						salesList.add(list.get(i).getImNUmber().toString());
					}
					onSelectFinish.finish(salesList);
					CustomerFindDialog.this.dismiss();
				} else {
					ToastUtil.showToast(activity, 2,activity.getString(R.string.cutomer_addway_title));
				}
			}
		});
	}

	private void initData() {
		CustomerBaseData customerBaseData=new CustomerBaseData(activity, customerBaseType);
		// When there is no item data, no adapter is set; the list stays empty and OK can only show
		// the toast.
		if(customerBaseData==null||customerBaseData.getItemDatas()==null){
			return;
		}
		List<TypeDialogAdapter.TypeChoice> list=new ArrayList<TypeDialogAdapter.TypeChoice>();
		// Entries that are null or have a null id are skipped, and every choice starts unselected.
		if(customerBaseData.getItemDatas().size()>0){
			for( CustomerBaseData.ItemData itemData : customerBaseData.getItemDatas()){
				if(itemData!=null&&itemData.getId()!=null){
					TypeDialogAdapter.TypeChoice typeChoice=new TypeDialogAdapter.TypeChoice(itemData.getId(),itemData.getValue(),false);
					list.add(typeChoice);
				}
			}
			
			typeDialogAdapter = new TypeDialogAdapter(list,activity);
			mListView.setAdapter(typeDialogAdapter);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An item tap is only possible when rows exist, and rows exist only after initData has set
		// a TypeDialogAdapter, so this cast holds.
		TypeDialogAdapter adapter = (TypeDialogAdapter) mListView.getAdapter();
		adapter.selectBox(position);

	}

	/**
	 * Receives the selected ids as strings, in the order getSeletedNodes returns them.
	 */
	public static interface OnSelectFinish {
		public void finish(ArrayList<String> sdList);
	}

	/**
	 * 显示这个dialog
	 */
	public void showD() {
		setCancelable(true);
		show();
		// The listener is attached after show(). Back dismisses the dialog and consumes the key;
		// any other key returns false.
		setOnKeyListener(new OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean bRet = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					CustomerFindDialog.this.dismiss();
					bRet = true;
				}
				return bRet;//未处理的键,让系统按默认值处理
			}
		});
	}
}
