package com.eltetec.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.im.imutil.FaceConversionUtil;

/**
 * A text with faces that shows at most six lines, with a "全文" / "收起" switch when it is longer.
 */
public class CollapsibleTextView extends LinearLayout {
	private static final int COLLAPSED_LINES = 6;

	private TextView contentTextView;
	private TextView switchTextView;
	private boolean expanded;

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		contentTextView = new TextView(context);
		switchTextView = new TextView(context);
		switchTextView.setVisibility(GONE);
		switchTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expanded = !expanded;
				showLines();
			}
		});
		addView(contentTextView);
		addView(switchTextView);
	}

	public TextView getContentTextView() {
		return contentTextView;
	}

	public void setContentText(Activity activity, String text, int faceSize) {
		expanded = false;
		contentTextView.setMaxLines(Integer.MAX_VALUE);
		contentTextView.setText(FaceConversionUtil.getInstace(activity).getExpressionString(activity, text, faceSize));
		contentTextView.post(new Runnable() {
			@Override
			public void run() {
				showLines();
			}
		});
	}

	private void showLines() {
		contentTextView.setMaxLines(Integer.MAX_VALUE);
		if (contentTextView.getLineCount() > COLLAPSED_LINES) {
			switchTextView.setVisibility(VISIBLE);
			switchTextView.setText(expanded ? "收起" : "全文");
			if (!expanded) {
				contentTextView.setMaxLines(COLLAPSED_LINES);
			}
		} else {
			switchTextView.setVisibility(GONE);
		}
	}
}
