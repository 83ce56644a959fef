/*
 * setContentText turns face codes in the text into images and shows the text unclipped. After
 * layout it counts the lines, and when there are more than six it clips the text and installs a
 * click toggle that switches between six lines and no limit.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bradatro.oa.im.imutil.FaceConversionUtil;

/**
 * A text with faces that shows at most six lines; when it is longer, a tap shows all of it and
 * another folds it again. A TextView, since the old client's record list (record_time_adapter)
 * reads the same view as one.
 */
public class CollapsibleTextView extends TextView {
	private static final int COLLAPSED_LINES = 6;

	private boolean expanded;

	/**
	 * One listener reused for every tap. It flips expanded and applies the matching line limit, so
	 * the first tap on a folded text shows all of it.
	 */
	private final OnClickListener toggle = new OnClickListener() {
		@Override
		public void onClick(View v) {
			expanded = !expanded;
			setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		}
	};

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextView getContentTextView() {
		return this;
	}

	public void setContentText(Activity activity, String text, int faceSize) {
		// A reused view starts folded again, whatever state its previous text was in.
		expanded = false;
		// Lifts any earlier limit so that getLineCount measures the full length of the new text.
		setMaxLines(Integer.MAX_VALUE);
		setText(FaceConversionUtil.getInstace(activity).getExpressionString(activity, text, faceSize));
		// Posted because the line count is known only after layout.
		post(new Runnable() {
			@Override
			public void run() {
				boolean longer = getLineCount() > COLLAPSED_LINES;
				// Short text gets no listener and is not clickable, so taps go to the parent row
				// instead.
				setOnClickListener(longer ? toggle : null);
				setClickable(longer);
				if (longer) {
					setMaxLines(COLLAPSED_LINES);
				}
			}
		});
	}
}
