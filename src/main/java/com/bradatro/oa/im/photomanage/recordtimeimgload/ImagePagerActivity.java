/*
 * Pages through the files of a RecordTime, one ImageDetailFragment per file, and opens on a
 * requested index.
 */
package com.bradatro.oa.im.photomanage.recordtimeimgload;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.bradatro.oa.R;
import com.bradatro.oa.provider.RecordTime;
import com.bradatro.oa.provider.RecordTimeFile;

import java.util.ArrayList;

/**
 * Pages through the pictures of a memo ("image_urls"), starting at "image_index".
 */
public class ImagePagerActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// The image_urls extra holds a serialized RecordTime, and its file list drives the pages.
		RecordTime recordTime = (RecordTime) getIntent().getSerializableExtra("image_urls");
		final ArrayList<RecordTimeFile> files = recordTime.getFileList();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// FragmentStatePagerAdapter keeps only nearby page fragments alive and saves the state of
		// the others.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragment.newInstance(files.get(position));
			}

			@Override
			public int getCount() {
				// A null file list gives no pages.
				return files == null ? 0 : files.size();
			}
		});
		// Opens on the first page when image_index is missing.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
