/*
 * A horizontal row of star images sized in dp, in which setProgress decides how many of five stars
 * stay visible.
 */
package com.eltetec.functions.report.week;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltetec.res.R;
import com.bradatro.andriodddit.utils.Utils;

public class ImRatingBar extends LinearLayout {
	/**
	 * Used to create the star views and to convert dp to pixels in setProgress.
	 */
	private Context context;
	public ImRatingBar(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.context=context;
	}

	public ImRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.context=context;
	}

	/**
	 * Each call replaces the stars of the previous call with five new ones. size is in dp.
	 */
	public void setProgress(int progress,int size) {
		try {
			removeAllViews();
			ImageView imgs[]=new ImageView[5];
			for (int i = 0; i < 5; i++) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(context, size),Utils.dip2px(context, size));
				// The margins are raw pixels, unlike the star size, which is converted from dp.
				params.setMargins(5, 5, 5, 5);
				imageView.setLayoutParams(params);
				imgs[i] = imageView;
				imgs[i].setBackgroundResource(R.drawable.im_star);
				addView(imgs[i]);
			}
			// hide the leading stars so that only "progress" of them stay visible
			if(progress>0){
				for(int i=0;i<5-progress;i++){
					imgs[i].setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
