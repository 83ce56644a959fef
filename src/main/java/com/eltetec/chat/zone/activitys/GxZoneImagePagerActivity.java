/*
 * Opens a full-screen pager over the file list of the ZoneItemContent passed as "image_urls". Each
 * page decodes its local file, scaled down to about screen width, or else hands the file to
 * GxZoneSnapshot. A tap on any page finishes the activity.
 */
package com.eltetec.chat.zone.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.res.R;

import java.io.File;
import java.util.List;

/**
 * Pages through the pictures of a zone post ("image_urls"), starting at "image_index"; a tap closes
 * it.
 */
public class GxZoneImagePagerActivity extends Activity {
	private List<GxZoneFileManage> files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		ZoneItemContent zoneItemContent = (ZoneItemContent) getIntent().getSerializableExtra("image_urls");
		files = zoneItemContent.getFileList();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A post with no file list gives an empty pager instead of failing.
				return files == null ? 0 : files.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(GxZoneImagePagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				GxZoneFileManage file = files.get(position);
				Bitmap bitmap = null;
				if (file.getFilePath() != null && new File(file.getFilePath()).isFile()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This first pass reads only the image size, not the pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getFilePath(), options);
					int screen = getResources().getDisplayMetrics().widthPixels;
					// The sample size is the image width divided by the screen width, never below
					// 1. A 3000 px wide picture on a 1080 px screen gives 2, and a 720 px one
					// gives 1.
					options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, screen));
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(file.getFilePath(), options);
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					GxZoneSnapshot.newInstance(GxZoneImagePagerActivity.this).getSnapshot(imageView, file);
				}
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The start index is applied after the adapter is set; without the extra, the first
		// picture shows.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
