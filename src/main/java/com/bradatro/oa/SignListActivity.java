/*
 * Shows the user's locally stored sign-in records in a paged list, each row with its upload
 * status, a thumbnail and a retry button for failed uploads. Records are fetched ten at a time by
 * ImSign.getSignList into mData, one list that both the activity and the adapter hold. Reaching
 * the end of the list while scrolling is idle fetches the next page. A receiver for REF_SIGN_LIST
 * is registered in onCreate and unregistered in onDestroy. With a REF_SIGN_ID extra it re-reads
 * that one record from the content provider and swaps it in place; without the extra it resets
 * paging and reloads from the start.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.departmentwork.SignLocationActivity;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imenum.ImSignStateEnum;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.bradatro.oa.im.photomanage.BitmapCache.ImageCallback;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.provider.UploadSignJob;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.job.store.JobItem;

import java.util.ArrayList;
import java.util.List;

public class SignListActivity extends BaseActivity implements OnScrollListener {
	/**
	 * The receiver reads this extra as a string and parses it with Long.parseLong, so a
	 * non-numeric value throws, is caught by the outer catch, and nothing is refreshed.
	 */
	public static final String REF_SIGN_ID = "ref_sign_id";//带指定id来刷新指定签到状态
	public static final String REF_SIGN_LIST = "ref_sign_list";// 重新刷签到列表
	private ListView listview;
	private MyAdapter myAdapter;// 签到列表适配器
	/**
	 * The same instance is handed to MyAdapter, so every add, clear or replace on it changes what
	 * the list renders and must be followed by notifyDataSetChanged.
	 */
	private ArrayList<ImSign> mData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sign_in);
		
		initTopView();
		mData = new ArrayList<ImSign>();
		myAdapter = new MyAdapter(this, mData);
		listview = (ListView) findViewById(R.id.sign_in_listview);
		listview.setAdapter(myAdapter);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (!FileUtils.isStorageCardRd(SignListActivity.this)) {
						ToastUtil.showToast(SignListActivity.this, 0,
								getResources().getString(R.string.toast_sdcard_hasexc));
					} else{
						Bundle bundle = new Bundle();
						// No header views are added, so the clicked position is the index into
						// mData.
						bundle.putSerializable("ImSign", mData.get(position));
						Intent intent = new Intent(SignListActivity.this,
								SignLocationActivity.class);
						intent.putExtra("localSign", true);
						intent.putExtra("name",RosterService.newInstance(SignListActivity.this).getMyName());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loadData();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(REF_SIGN_LIST);
		// The receiver serves broadcasts from other components and also the one repetLoadSign
		// sends after queueing a retry, which makes this screen reload itself.
		registerReceiver(broadcastReceiver, myIntentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver was never registered, for example when
			// onCreate failed before reaching registerReceiver, so the error is caught to let
			// teardown finish.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	private void initTopView() {
		ImageView backImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTv = (TextView) findViewById(R.id.syrenia_topview_title);
		titleTv.setText(getResources().getString(R.string.sign_online));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("签到");
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignListActivity.this , SignActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Paging state. lastVisibleIndex is one past the last visible row. startDataSize is the offset
	 * of the next page, which equals the count of rows loaded so far. allFetched turns true once a
	 * page comes back shorter than preFetchSize. For 23 records the pages are 10, 10 and 3, at
	 * offsets 0, 10 and 20; the third page is short, so loading stops. For exactly 20 records a
	 * fourth fetch returns 0 rows and stops it.
	 */
	private int lastVisibleIndex;
	private int startDataSize = 0;
	private int preFetchSize = 10;
	private boolean allFetched = false;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/*如果滚到最后一个条目, 并且还有未加载的条目*/
		if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
			&& (lastVisibleIndex == mData.size())
			& !allFetched) {
			// This fires only when the last row is fully in view. For example, with 10 rows,
			// firstVisibleItem 4 and 6 visible rows, lastVisibleIndex is 10, which equals
			// mData.size().
			loadData();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		// This is recomputed on every scroll callback, so onScrollStateChanged sees the position
		// from the most recent frame.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}
	public void loadData() {
		try {
			ArrayList<ImSign> list = ImSign.getSignList(SignListActivity.this , startDataSize , preFetchSize);
			// A null result leaves offset, allFetched and the list untouched, so a later scroll to
			// the end retries the same page.
			if (null != list) {
				startDataSize += list.size();
				allFetched = list.size() < preFetchSize ? true : false;
				mData.addAll(list);
				myAdapter.notifyDataSetChanged();
				if (allFetched) {
					ToastUtil.showToast(this , 0, getResources().getString(R.string.finish_load_sign));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Holds the row's child views in the convertView tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHold {
		TextView time;
		TextView state;
		TextView remark;
		ImageView pic;
		Button repetLoad;
	}
	class MyAdapter extends BaseAdapter {
		private Activity activity;
		private List<ImSign> mData;
		private LayoutInflater inflater;
		private BitmapCache bitmapCache;
		public MyAdapter(Activity activity, List<ImSign> mData) {
			this.activity = activity;
			this.mData = mData;
			inflater = LayoutInflater.from(activity);
			// Each adapter gets its own BitmapCache, so cached thumbnails live only as long as
			// this screen.
			bitmapCache = new BitmapCache(activity);
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public ImSign getItem(int position) {
			return mData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewhold;
			if (convertView == null) {
				viewhold = new ViewHold();
				convertView = inflater.inflate(R.layout.sign_listview_item, null);
				viewhold.time = (TextView) convertView.findViewById(R.id.time);
				viewhold.state = (TextView) convertView.findViewById(R.id.state);
				viewhold.pic = (ImageView) convertView.findViewById(R.id.pic);
				viewhold.remark = (TextView) convertView.findViewById(R.id.remark);
				viewhold.repetLoad = (Button) convertView.findViewById(R.id.repet_load);// 重新上传按钮
				convertView.setTag(viewhold);
			} else {
				viewhold = (ViewHold) convertView.getTag();
			}
			try {
				final ImSign item = mData.get(position);
				// Rows whose record or time is null skip all binding.
				if (item != null && item.getTime() != null) {
					viewhold.time.setText(DateUtil.dateToString(item.getTime(), "M月d日 H点m分"));
					viewhold.remark.setText(item.getRemark());
					if (item.getState() == ImSignStateEnum.init) {
						viewhold.state.setText("立刻上传");
					} else if(item.getState() == ImSignStateEnum.finish_load_coord){
						viewhold.state.setText("正在上传相片");
					}
					if (item.getState() == ImSignStateEnum.finish_load_pic) {
						viewhold.state.setText("相片上传完成");
					}
					if (item.getState() == ImSignStateEnum.finish) {
						viewhold.state.setText("签到上传完成");
					}
					if (item.getState() == ImSignStateEnum.error) {
						viewhold.state.setText("记录上传失败");
					}
					// 是签到失败就显示重新上传按钮
					if (item.getState() == ImSignStateEnum.error) {
						viewhold.repetLoad.setVisibility(View.VISIBLE);
						viewhold.repetLoad.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								repetLoadSign(item);
							}
						});
					} else {
						viewhold.repetLoad.setVisibility(View.GONE);
					}
					// 图片处理
					if (!TextUtils.isEmpty(item.getPicPath())) {// 判断图片是不是存在
						// The path is stored as the tag before the asynchronous load starts. The
						// callback compares the tag with sourcePath, so a recycled ImageView that
						// now shows another record ignores a bitmap that arrives late.
						viewhold.pic.setTag(item.getPicPath());
						// 2 << 13 evaluates to 16384.
						bitmapCache.displayBmp(viewhold.pic, item.getPicPath(), 2 << 13, true, callback);
					} else {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_item_photo_default);
						viewhold.pic.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		ImageCallback callback = new ImageCallback() {
			@Override
			public void imageLoad(final View view , final Bitmap bitmap, final String sourcePath) {
				// The view is changed only inside runOnUiThread, because Android views may be
				// touched only on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (view != null && view instanceof ImageView &&
									bitmap != null && !TextUtils.isEmpty(sourcePath) && 
										sourcePath.equals(view.getTag())) {
								((ImageView) view).setImageBitmap(bitmap);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		/**
		 * The retry runs only for a record with an id. It clears the file session and remote ids,
		 * sets the state back to init and saves that to the database. It then deletes the record's
		 * job row, and only if at least one row was deleted does it queue a new UploadSignJob and
		 * broadcast a full reload. If nothing was deleted, the record stays reset in the database
		 * but no job is queued.
		 */
		private void repetLoadSign(ImSign item) {// 重新把上传签到放到上传任务池里
			try {
				if (item.getId() != null) {
					item.setFileSessionId(null);
					item.setState(ImSignStateEnum.init);// 状态
					item.setRemoteId(null);
					item.udate(activity);
					// The job row is matched by its _ID equal to the sign's id and by its
					// jobClassName equal to UploadSignJob's fully qualified class name.
					String where = CursorUtil.getWhere(BaseColumns._ID, String.valueOf(item.getId()))
							+ " and " + CursorUtil.getWhere("jobClassName", new UploadSignJob().getClass().getName());
					int tag = activity.getContentResolver().delete(JobItem.CONTENT_URI, where, null);// 根据id从任务池删除这条上传签到数据,准备重新上传
					if (tag > 0) {// 重新把签到记录放到上传任务池里
						OaApplication application = (OaApplication) getApplication();
						UploadSignJob uploadSignJob = new UploadSignJob();
						uploadSignJob.setImSign(item);
						application.getJobPool().addJob(uploadSignJob);
						sendBroadcast(new Intent(REF_SIGN_LIST));
						ToastUtil.showToast(activity, 1, "签到记录将在后台自动重新上传");
					} else {
						ToastUtil.showToast(activity, 0, "上传失败");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(REF_SIGN_LIST)) {// 刷新列表
					if (intent.hasExtra(REF_SIGN_ID)
							&& !TextUtils.isEmpty(intent.getStringExtra(REF_SIGN_ID))) {// 参考id
						// Long.equals below compares values, so boxed ids from the database match
						// even when they are distinct objects.
						Long id = Long.parseLong(intent.getStringExtra(REF_SIGN_ID));
						// 遍历签到列表mdata,把相对应的数据刷新掉
						for (int i = 0; i < mData.size(); i++) {// 在mdata列表中找到那条数据
							ImSign imSign = mData.get(i);
							if (id.equals(imSign.getId())) {
								ImSign newSignItem = null;
								Cursor cursor = null;
								try {// 从数据库里查要刷新的签到
									cursor = context.getContentResolver().query(
											ImSign.CONTENT_URI,
											null,
											CursorUtil.getWhere(BaseColumns._ID, String.valueOf(id)),
											null, null);
									if (cursor != null && cursor.moveToNext()) {
										newSignItem = ImSign.getImSign(cursor);
										if (newSignItem != null && newSignItem.getId() != null) {// 从数据库里找到了那条数据
											// Removing and inserting at the same index keeps the
											// row in its place in the list.
											mData.remove(i);
											mData.add(i, newSignItem);
											myAdapter.notifyDataSetChanged(); // 刷新签到数据
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// Closing in finally releases the cursor even when
									// ImSign.getImSign throws.
									CursorUtil.close(cursor);
								}
							}
						}
					} else {// 刷新所有列表
						//清除现在的列表重新查询.不要这段会出现和数据库不一致的情况
						startDataSize = 0;
						mData.clear();
						allFetched = false;
						lastVisibleIndex = 0;
						// With the offset back at 0, this refetches the first page, so rows
						// deleted or reordered in the database are no longer shown stale.
						loadData();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
