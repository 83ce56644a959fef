/*
 * Drives a multi-select list: it draws one checkbox row per EnumDef and also toggles selections
 * when rows are tapped. The selection list is the caller's own object, edited in place by
 * onItemClick and read by getView through check, so the caller sees every change as it happens.
 * finishChecked hands back that same list.
 */
package com.eltetec.chat.bpmchat.ui.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;
import com.eltetec.res.R;

import java.util.List;

public class MulDropAdapter extends BaseAdapter  implements AdapterView.OnItemClickListener{
	private Context context;
	private DropListModle dropListModle;
	// 已经选择了的
	private List<EnumDef> selects;

	public MulDropAdapter(Context context, DropListModle dropListModle,
			List<EnumDef> selects) {
		this.context = context;
		this.dropListModle = dropListModle;
		this.selects = selects;

	}

	@Override
	public int getCount() {
		return this.dropListModle.getDropList().length;
	}

	@Override
	public EnumDef getItem(int position) {
		return this.dropListModle.getDropList()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are inflated fresh each time, so every checkbox state comes from the selection list
		// and not from a reused view.
		View mulenumserchitem = LayoutInflater.from(context).inflate(
				R.layout.dialog_mycontacts_item, null);
		TextView textViewName = (TextView) mulenumserchitem
				.findViewById(R.id.dialog_mycontacts_item_name);
		textViewName.setText(dropListModle.getDropList()[position].getName());
		CheckBox checkBoxItem = (CheckBox) mulenumserchitem
				.findViewById(R.id.dialog_mycontacts_item_box);
		// 查看是否选择了
		int selectedIndex = check(position);

		// A row is ticked when check finds its id anywhere in the selection list.
		checkBoxItem.setChecked(selectedIndex >= 0 ? true : false);
		return mulenumserchitem;
	}

		/**
		 * 
		 * <p>Description: 判断是否选中了</p>
		 * @param position
		 * @return int
		 */
		private int check(int position) {
			// Linear scan returning the index within selects, not within the drop list. Example:
			// selects holds [B] and position points at B, so the result is 0; for an unselected
			// entry it is -1.
			for (int i = 0; i < this.selects.size(); i++) {
				if (dropListModle.getDropList()[position].getId().equals(
						selects.get(i).getId())) {
					return i;
				}
			}
			return -1;
			
		}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the tapped entry: add it if absent, otherwise drop it. If two selected entries
		// share an id, only the first is removed.
		int choose = check(position);
		if (choose == -1) {			
			this.selects.add(dropListModle.getDropList()[position]);
		} else {			
			// choose is an int, so this removes by index, the one check just found.
			this.selects.remove(choose);
		}
		// Redraws the rows so the checkboxes follow the changed selection.
		this.notifyDataSetChanged();
		
	}
	
	/**
	 * <p>Description: 返回所有选择过的EnumDef</p>
	 * @return List<EnumDef>
	 */
	public List<EnumDef> finishChecked(){
		// Returns the live list, not a copy, so later taps still change what the caller holds.
		return selects;
	}

}
