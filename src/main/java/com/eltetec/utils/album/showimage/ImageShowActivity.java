/*
 * Picks one of two pager adapters from the launching intent. When a file-id list is present, pages
 * are ImageFileIdFragment instances served by a FragmentStatePagerAdapter; otherwise a plain
 * PagerAdapter decodes each local path into an ImageView. Either way, the pager then moves to the
 * requested start page.
 */
package com.eltetec.utils.album.showimage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;

import java.util.ArrayList;

/**
 * Pages through pictures, starting at "image_index": the server files "image_file_ids" (with
 * their thumbnails "image_small_file_ids" and names "image_file_names"), or else the local files
 * "image_urls". A tap on a local picture closes the screen.
 */
public class ImageShowActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		final ArrayList<String> fileIds = getIntent().getStringArrayListExtra("image_file_ids");
		// A file-id list, even an empty one, wins over image_urls.
		if (fileIds != null) {
			final ArrayList<String> thumbFileIds = getIntent().getStringArrayListExtra("image_small_file_ids");
			final ArrayList<String> fileNames = getIntent().getStringArrayListExtra("image_file_names");
			pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// The thumbnail and name lists are optional, but when present they are read at
					// the same position, so they must be at least as long as fileIds.
					return ImageFileIdFragment.newInstance(thumbFileIds == null ? null : thumbFileIds.get(position),
							fileIds.get(position), fileNames == null ? null : fileNames.get(position));
				}

				@Override
				public int getCount() {
					return fileIds.size();
				}
			});
		} else {
			final ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
			pager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					// A missing url list gives an empty pager instead of failing.
					return urls == null ? 0 : urls.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					// instantiateItem returns the ImageView itself as the page key, so identity is
					// the match.
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					ImageView imageView = new ImageView(ImageShowActivity.this);
					// Decoded synchronously on the UI thread, every time the page is created.
					imageView.setImageBitmap(BitmapUtil.createImageThumbnail(urls.get(position), 1024 * 1024, false));
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					// PagerAdapter requires the page to be added to the container here and removed
					// again in destroyItem.
					container.addView(imageView);
					return imageView;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}
			});
		}
		// Without image_index, the pager opens on the first page.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
