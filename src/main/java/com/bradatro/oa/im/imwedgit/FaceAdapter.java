/*
 * Grid adapter for one page of ChatEmoji, such as a page built by FaceConversionUtil. There is one
 * item per entry, including the trailing delete key, and the item's position serves as its id.
 */
package com.bradatro.oa.im.imwedgit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ChatEmoji;

import java.util.List;

/**
 * 一页表情的网格适配器（布局 item_face，图片 iv_image）
 */
public class FaceAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	private final List<ChatEmoji> data;

	public FaceAdapter(Context context, List<ChatEmoji> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is reused as given, while a new one is inflated without a parent.
			// The image is set on every call, so a recycled cell never keeps an old emoji.
			convertView = inflater.inflate(R.layout.item_face, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_image)).setImageResource(data.get(position).getId());
		return convertView;
	}
}
