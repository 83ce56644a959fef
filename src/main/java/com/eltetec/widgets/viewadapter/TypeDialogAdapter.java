/*
 * Shows a checkable list of TypeChoice entries, each row bound to a name and a checkbox that
 * mirrors the entry's checked flag. All selection state lives in the TypeChoice objects
 * themselves. selectBox flips one entry and rebinds, getSelectNodes filters the checked entries
 * into a new list, and getAllNodeState hands back the adapter's own list.
 */
package com.eltetec.widgets.viewadapter;

import android.content.Context;
import android.widget.CheckBox;

import com.eltetec.res.R;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TypeDialogAdapter extends AbstractAdapter<TypeDialogAdapter.TypeChoice> {

	private List<TypeChoice> mDatas;
	public TypeDialogAdapter(Context context, List<TypeChoice> mDatas) {
		super(context, mDatas, R.layout.dialog_mycontacts_item);
		this.mDatas = mDatas;
	}

	@Override
	public void convert(BaseViewHolder holder,
			final TypeChoice item, int position) {
		// A null item leaves the row unbound; any exception while binding is printed and
		// swallowed.
		if(item != null) {
			try {
				holder.setText(R.id.dialog_mycontacts_item_name, item.getName());
				CheckBox box = (CheckBox)holder.getView(R.id.dialog_mycontacts_item_box);
				box.setChecked(item.isChecked());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	} 

	public List<TypeChoice> getSelectNodes(){
        ArrayList<TypeChoice> checkedList=new ArrayList<TypeChoice>();
        for(TypeChoice item : mDatas){
            if(item.isChecked())
                checkedList.add(item);
        }
        return checkedList;
    }
	public List<TypeChoice> getAllNodeState(){
		return mDatas;
	}

	/**
	 * Flips the flag at the position, so false becomes true and the reverse; an out-of-range
	 * position throws inside the try and is only printed.
	 */
	public void selectBox(int position) {
		try {
			// 当前点击的行是否被选中
			boolean isCheck = mDatas.get(position).isChecked();
			mDatas.get(position).setChecked(!isCheck);
			notifyDataSetChanged();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds an id, a display name and a checked flag; selectBox changes instances in place.
	 */
	static public class TypeChoice {

		private String id;
		private String name;
		private boolean checked;

		public TypeChoice() {

		}
		public TypeChoice(String id,String name,boolean checked) {
			this.id = id;
			this.name = name;
			this.checked = checked;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

	}
}
