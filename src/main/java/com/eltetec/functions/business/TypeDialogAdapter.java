/*
 * Binds a list of TypeChoice entries to checkable rows in the dialog_mycontacts_item layout.
 * selectBox flips an entry's checked flag and redraws the list, and getSeletedNodes returns the
 * ticked entries. The adapter keeps the caller's list itself, so the caller sees changes to the
 * entries' flags.
 */
package com.eltetec.functions.business;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltetec.res.R;

import java.util.ArrayList;
import java.util.List;

class TypeDialogAdapter extends BaseAdapter{

	private List<TypeChoice> mContacts;
	private LayoutInflater inflater;
	
	public TypeDialogAdapter(List<TypeChoice> mContacts,Activity activity) {
		this.mContacts = mContacts;
		activity.getLayoutInflater();
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public TypeChoice getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Builds a new list of the ticked entries in list order; it is empty if none are ticked.
	 */
	public List<TypeChoice> getSeletedNodes(){
		List<TypeChoice> checkedList = new ArrayList<TypeChoice>();
		for(TypeChoice item : mContacts){
			if(item.isChecked()){
				checkedList.add(item);
			}
		}
		return checkedList;
	}
	
	/**
	 * Toggles one entry and calls notifyDataSetChanged so getView re-reads the flag. A bad
	 * position is printed and ignored.
	 */
	public void selectBox(int position){
		try {
			boolean isCheck = mContacts.get(position).isChecked();
			mContacts.get(position).setChecked(!isCheck);
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// New rows inflate the layout and store their widgets in a ViewHolder tag; recycled rows
		// take them back from the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.dialog_mycontacts_item, null);
			holder = new ViewHolder();
			holder.checkBox =  (CheckBox)convertView.findViewById(R.id.dialog_mycontacts_item_box);
			holder.textView = (TextView)convertView.findViewById(R.id.dialog_mycontacts_item_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
			
		}
		
		final TypeChoice item = mContacts.get(position);
		if(item != null){
			try {
				holder.checkBox.setTag(item);
				holder.checkBox.setChecked(item.isChecked());
				// The label is the name followed by one trailing space.
				holder.textView.setText(item.getcName() + " ");
			} catch (Exception e) {
			}
			
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		TextView textView;
		CheckBox checkBox;
	}

	/**
	 * Selectable item holding a Long id, reached through getImNUmber and setImNUmber, a display
	 * name, and an initial checked state set by the constructor.
	 */
	public static class TypeChoice{
		private Long id;
		private String cName;
		private boolean checked;
		
		public TypeChoice(Long id, String cName, boolean checked){
			this.id = id;
			this.cName = cName;
			this.checked = checked;
		}
		
		public Long getImNUmber() {
			return id;
		}
		public void setImNUmber(Long id) {
			this.id = id;
		}
		public String getcName() {
			return cName;
		}
		public void setcName(String cName) {
			this.cName = cName;
		}
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
}
