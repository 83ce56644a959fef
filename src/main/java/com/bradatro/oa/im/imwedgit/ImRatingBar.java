/*
 * Draws a horizontal row of star images. Each setProgress call clears the row, adds five fresh
 * stars of the given size in dp, then hides the leading 5 - progress stars so only the trailing
 * ones show. The constructors only set horizontal orientation and wrap-content layout params, and
 * keep the context for building stars later.
 */
package com.bradatro.oa.im.imwedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.R;

public class ImRatingBar extends LinearLayout {
	private Context context;

	public ImRatingBar(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		this.context = context;
	}

	public ImRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public void setProgress(int progress, int size) {
		try {
			// Clearing first means repeated calls replace the stars instead of adding five more
			// each time.
			removeAllViews();
			ImageView[] imgs = new ImageView[5];
			for (int i = 0; i < 5; i++) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(context, size), Utils.dip2px(context, size));
				// These margins are raw pixels, unlike the star size, which is converted from dp.
				params.setMargins(5, 5, 5, 5);
				imageView.setLayoutParams(params);
				imgs[i] = imageView;
				imgs[i].setBackgroundResource(R.drawable.im_star);
				addView(imgs[i]);
			}
			// Example: progress 3 hides indices 0 and 1, leaving three stars. Progress 0 or below
			// skips this block, so all five show. Progress 5 or above runs no loop iterations, so
			// all five show as well.
			if(progress>0){
				for(int i=0;i<5-progress;i++){
					imgs[i].setVisibility(GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
