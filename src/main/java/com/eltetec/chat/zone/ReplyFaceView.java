/*
 * Builds a swipeable face panel from FaceConversionUtil's pages and edits a bound EditText as
 * faces are tapped. setEditView must run before the panel shows anything, because it stores the
 * text box and builds the pages in one step. Each grid's taps go to onFace, which either appends a
 * face span or deletes backward from the cursor.
 */
package com.eltetec.chat.zone;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bradatro.oa.im.improvider.ChatEmoji;
import com.bradatro.oa.im.imwedgit.FaceAdapter;
import com.bradatro.oa.im.imwedgit.ViewPagerAdapter;
import com.eltetec.res.R;
import com.bradatro.oa.im.imutil.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The face panel under a zone text box: pages of faces that are put into the box, and a delete face
 * that removes the last character or the whole face code before the cursor.
 */
public class ReplyFaceView extends LinearLayout {
	private EditText editText;

	public ReplyFaceView(Context context) {
		super(context);
	}

	public ReplyFaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rebuilds the whole panel on every call, with one seven-column grid per inner list of
	 * emojiLists. removeAllViews drops any earlier pager, so a second call still leaves a single
	 * pager.
	 */
	public void setEditView(EditText editText) {
		this.editText = editText;
		List<List<ChatEmoji>> emojis = FaceConversionUtil.getInstace(getContext()).emojiLists;
		List<View> pages = new ArrayList<View>();
		for (List<ChatEmoji> page : emojis) {
			final FaceAdapter adapter = new FaceAdapter(getContext(), page);
			GridView grid = new GridView(getContext());
			grid.setNumColumns(7);
			grid.setBackgroundColor(Color.TRANSPARENT);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onFace((ChatEmoji) adapter.getItem(position));
				}
			});
			pages.add(grid);
		}
		ViewPager pager = new ViewPager(getContext());
		pager.setAdapter(new ViewPagerAdapter(pages));
		removeAllViews();
		// The height is 180 dp, so it is 540 px at density 3.
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (180 * getResources().getDisplayMetrics().density)));
	}

	private void onFace(ChatEmoji emoji) {
		// The delete face works from the selection start. If the character before it is ']' and a
		// '[' comes earlier, everything from that '[' to the cursor is removed: in "ab[xy]" with
		// the cursor at 6, the range 2 to 6 goes. Otherwise one character goes, and at position 0
		// nothing happens.
		if (emoji.getId() == R.drawable.face_del_icon) {
			int selection = editText.getSelectionStart();
			String text = editText.getText().toString();
			if (selection > 0) {
				if (text.charAt(selection - 1) == ']' && text.lastIndexOf('[', selection - 1) >= 0) {
					editText.getText().delete(text.lastIndexOf('[', selection - 1), selection);
				} else {
					editText.getText().delete(selection - 1, selection);
				}
			}
		} else if (!TextUtils.isEmpty(emoji.getCharacter())) {
			SpannableString spannableString = FaceConversionUtil.getInstace(getContext()).addFace(getContext(),
					emoji.getId(), emoji.getCharacter(), 25);
			editText.append(spannableString);
		}
	}
}
