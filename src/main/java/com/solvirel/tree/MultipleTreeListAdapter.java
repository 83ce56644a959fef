/*
 * Shows a flat list of Nodes in a ListView with one checkbox row per node. Checked state is stored
 * on the Node objects themselves, and after every change the CheckBoxClick callback lets the owner
 * re-read the selection through getSeletedNodes.
 */
package com.solvirel.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradatro.oa.R;

import java.util.ArrayList;
import java.util.List;

public class MultipleTreeListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Node> mData;
	private Context context ;
	private MultipleDialogTree.CheckBoxClick checkBoxClick;
	public MultipleTreeListAdapter(Context context, ArrayList<Node> mData,MultipleDialogTree.CheckBoxClick checkBoxClick) {
		this.context=context;
		this.checkBoxClick =checkBoxClick;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = mData;
	}

	public int getCount() {
		return mData.size();
	}

	public Node getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns checked nodes that are not departments, in list order; the list is empty when
	 * nothing is checked.
	 */
	public List<Node> getSeletedNodes(){
		List<Node> nodes = new ArrayList<Node>();
		for(int i =0 ;i<mData.size();i++){
			Node n = mData.get(i);
			if(n.isChecked() && !n.isParent()) nodes.add(n);
		}
		return nodes;
	}
	/**
	 * Used for row taps: flips the flag, redraws so the checkbox matches, then notifies the
	 * callback.
	 */
	public void boxChecked(int position){
		boolean isCheck = mData.get(position).isChecked();
		mData.get(position).setChecked(!isCheck);
		notifyDataSetChanged();
		checkBoxClick.cClick();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row's
		// listener captures its own position.
		View view = inflater.inflate(R.layout.listview_item_tree, null);
		CheckBox chbSelect = (CheckBox) view.findViewById(R.id.chbSelect);
		TextView tvText = (TextView) view.findViewById(R.id.tvText);
		chbSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				// A checkbox tap writes its new state straight to the node; the checkbox already
				// shows that state, so no redraw is needed.
				mData.get(position).setChecked(cb.isChecked());
				checkBoxClick.cClick();
			}
		});
		
		Node n = mData.get(position);
		if(mData.get(position).isChecked()){
			chbSelect.setChecked(true);
		}else{
			chbSelect.setChecked(mData.get(position).isChecked());
		}
	
		tvText.setText(n.getText());
		// 隐藏占位节点
		if(n.getValue().equals("-2")&&n.getText().equals("view_gone")){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
