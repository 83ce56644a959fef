/*
 * Backs a list view of Node rows, one checkbox each, and keeps a single selection. Checking a row,
 * by tap or through boxChecked, sets that node and clears every other node in the list, then
 * redraws the rows and fires the SingelCheckBoxClick callback. Check state lives in the nodes
 * themselves, so getView and getSeletedNodes both read it from there.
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

public class SingelTreeListAdapter extends BaseAdapter {
	private ArrayList<Node> mData;

	private Context context;
	private LayoutInflater inflater;
	private SingelDialogTree.SingelCheckBoxClick checkBoxClick;

	public SingelTreeListAdapter(Context context, ArrayList<Node> mData,
								 SingelDialogTree.SingelCheckBoxClick checkBoxClick) {
		this.context = context;
		this.checkBoxClick = checkBoxClick;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Node getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Walks the list in order and returns checked leaf nodes; it is empty when nothing is checked
	 * or only a parent node is checked.
	 */
	public List<Node> getSeletedNodes() {
		List<Node> nodes = new ArrayList<>();
		for (int i = 0; i < mData.size(); i++) {
			Node n = mData.get(i);
			if (n.isChecked() && !n.isParent()) {
				nodes.add(n);
			}
		}
		return nodes;

	}

	/**
	 * Toggles the node at position, so calling it twice on the same row leaves no row checked.
	 */
	public void boxChecked(int position) {
		boolean isCheck = mData.get(position).isChecked();
		mData.get(position).setChecked(!isCheck);
		for (int i = 0; i < mData.size(); i++) {
			if (i != position) {
				mData.get(i).setChecked(false);
			}
		}
		notifyDataSetChanged();
		this.checkBoxClick.cClick();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		convertView = inflater.inflate(
				R.layout.listview_item_tree, null);
		final CheckBox chbSelect = (CheckBox) convertView
				.findViewById(R.id.chbSelect);
		TextView tvText = (TextView) convertView.findViewById(R.id.tvText);
		chbSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row's node comes from the tag set below, so the listener needs no captured
				// position.
				Node n = (Node) v.getTag();
				n.setChecked(((CheckBox) v).isChecked());
				for (Node nn : mData) {
					if (nn != n) {
						nn.setChecked(false);
					}
				}
				notifyDataSetChanged();
				checkBoxClick.cClick();
			}
		});

		Node n = mData.get(position);
		chbSelect.setTag(n);
		if (mData.get(position).isChecked()) {
			chbSelect.setChecked(true);
		} else {
			chbSelect.setChecked(mData.get(position).isChecked());
		}
		
		tvText.setText(n.getText());
		// A node only hides its row when both its value and its text match these markers.
		if (n.getValue().equals("-2") && n.getText().equals("view_gone")) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
