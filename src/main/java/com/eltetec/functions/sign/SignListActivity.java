/*
 * Lists stored sign records newest first in pages of ten, loading the next page when the list
 * comes to rest on its last row. It registers itself, through a wrapper, with the SIGN_JOB upload
 * executor so upload events update the matching in-memory rows, and it removes the same wrapper in
 * onDestroy. startDataSize counts the rows already held and is the paging position for the next
 * query, and allFetched stops paging once a short page arrives. The adapter draws each row's time,
 * remark, state, a retry button for failed records and a thumbnail loaded through BitmapCache.
 */
package com.eltetec.functions.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.db.PersistException;
import com.eltetec.entity.ImSign;
import com.eltetec.functions.sign.builder.SignInBuilder;
import com.eltetec.res.R;
import com.eltetec.services.file.upload.OutgoingFile;
import com.eltetec.services.location.SignLocationActivity;
import com.eltetec.utils.BitmapCache;
import com.eltetec.utils.BitmapCache.ImageCallback;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/***
 * o 签到界面
 * 
 * */
public class SignListActivity extends BaseActivity implements
		OnScrollListener, UploadSignListener {
	
	/**
	 * Backing list shared with the adapter; each change is followed by notifyDataSetChanged.
	 */
	private List<ImSign> mData;
	private SignListAdapter signListAdapter;
	private ListView listview;
	/**
	 * Index one past the last visible row, updated by onScroll.
	 */
	private int lastVisibleIndex;
	/**
	 * Count of rows already loaded, used as the position of the next page.
	 */
	private int startDataSize = 0;
	private int preFetchSize = 10;
	private boolean allFetched = false;
	/**
	 * Wrapped form of this activity; this same reference must be kept so onDestroy can remove it
	 * from the executor.
	 */
	private UploadSignListener uploadSignListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		initTopView(getResources().getString(R.string.sign_online), "签到",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The title button starts a new sign of type Sign with no bundle.
						SignInBuilder.createSignIn(SType.Sign).startSign(SignListActivity.this, null);
					}
				});
	
		uploadSignListener = UIListenerWrapper.wrap(UploadSignListener.class,
				this);
		SignUploadJobExecutor signJobExecutor = (SignUploadJobExecutor) application
				.getJobManager().getJobExecutor("SIGN_JOB");
		signJobExecutor.addUploadSignListener(uploadSignListener);

		mData = new ArrayList<ImSign>();
		signListAdapter = new SignListAdapter(this, mData);
		listview = (ListView) findViewById(R.id.sign_in_listview);
		listview.setAdapter(signListAdapter);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The location screen opens only when storage is readable, and it receives the
					// tapped record, a localSign flag and the user's name.
					if (!FileUtils.isStorageCardRd(SignListActivity.this)) {
						ToastUtil.showToast(SignListActivity.this, 0,
								getResources().getString(
										R.string.toast_sdcard_hasexc));
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("ImSign", mData.get(position));
						Intent intent = new Intent(SignListActivity.this,
								SignLocationActivity.class);
						intent.putExtra("localSign", true);
						intent.putExtra("name",application.getContactService().getMyName());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SignUploadJobExecutor signJobExecutor = (SignUploadJobExecutor) application
				.getJobManager().getJobExecutor("SIGN_JOB");
		signJobExecutor.removeUploadSignListener(uploadSignListener);
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when idle with the last row in view: 10 rows with first visible 4 and 6
		// visible give 10, equal to the size.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == mData.size() && !allFetched) {
			loadData();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	/**
	 * 加载签到数据
	 */
	public void loadData() {
		try {
			// Ordered newest first by _id, with startDataSize and preFetchSize as paging position
			// and size.
			List<ImSign> list = application.getEntityManager().query(
					ImSign.class, null, null, " _id DESC ", startDataSize,
					preFetchSize);
			if (list != null) {
				startDataSize += list.size();
				// A short page marks the end, so 7 rows out of 10 sets allFetched; when exactly 10
				// remain, one more empty query is needed before paging stops and the toast shows.
				allFetched = list.size() < preFetchSize;
				mData.addAll(list);
				signListAdapter.notifyDataSetChanged();
				if (allFetched) {
					ToastUtil.showToast(SignListActivity.this, 0, getResources()
							.getString(R.string.finish_load_sign));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

   /****
    * 
    * sign上传监听器实现方法 
    * 
    * */
	@Override
	public void onSignCreate(String id) {
		// A record that is already listed is replaced in place. A new one goes on top, matching
		// the newest-first order, and moves the next page's offset on by one past it.
		ImSign is = null;
		try {
			is = application.getEntityManager().get(ImSign.class, id);
		} catch (PersistException e) {
			e.printStackTrace();
		}
		if (is != null) {
			int position = -1 ;
			for (int i = 0 ; i < mData.size(); i++) {
				if (mData.get(i) != null && mData.get(i).getId().equals(id)){
					position = i ;
					break ;
				}				
			}
			if (position == -1) {
				mData.add(0, is);
				// Newest-first order means a new record pushes every older row down one place, so
				// without this the next page would repeat the last loaded record.
				startDataSize++;
			} else {
				mData.set(position, is);
			}
			signListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 签到信息和签到地址提交至服务成功
	 */

	@Override
	public void finishLoadCoord(OutgoingFile outgoingFile) {
		// Changes only the in-memory row whose id matches the upload; records not yet loaded are
		// ignored and nothing is saved here.
		for (ImSign imSign : mData) {
			if (imSign != null && imSign.getId().equals(outgoingFile.getId())) {
				imSign.setState(ImSignStateEnum.finish_load_coord);
				signListAdapter.notifyDataSetChanged();
				break ;
			}
		}

	}

	/**
	 * 所有签到数据上传完成
	 */
	@Override
	public void finish(OutgoingFile outgoingFile) {
		// Same lookup as finishLoadCoord, marking the row finished.
		for (ImSign imSign : mData) {
			if (imSign != null && imSign.getId().equals(outgoingFile.getId())) {
				imSign.setState(ImSignStateEnum.finish);
				signListAdapter.notifyDataSetChanged();
				break ;
			}
		}
	}


	@Override
	public void fial(OutgoingFile outgoingFile) {
		// Same lookup, marking the row as failed, which makes convert show the retry button.
		for (ImSign imSign : mData) {
			if (imSign != null && imSign.getId().equals(outgoingFile.getId())) {
				imSign.setState(ImSignStateEnum.error);
				signListAdapter.notifyDataSetChanged();
				break ;
			}
		}
	}

	/**
	 * Binds ImSign rows from the list it shares with the activity.
	 */
	class SignListAdapter extends AbstractAdapter<ImSign> {

		private Activity activity;
		private BitmapCache bitmapCache;

		public SignListAdapter(Activity activity, List<ImSign> mDatas) {
			super(activity, mDatas, R.layout.sign_listview_item);
			this.activity = activity;
			bitmapCache = new BitmapCache(activity);
		}

		@Override
		public void convert(BaseViewHolder holder, final ImSign item,
				int position) {
			try {
				// Rows whose record or time is null are not drawn.
				if (item != null && item.getTime() != null) {
					((TextView) holder.getView(R.id.time)).setText(DateUtil
							.dateToString(item.getTime(), "M月d日 H点m分"));
					
					((TextView) holder.getView(R.id.remark)).setText(item.getRemark());
					if (item.getState() != null) {
						((TextView) holder.getView(R.id.state)).setText(ImUtils
								.getEnumFieldValue(item.getState()));
					}

					// Only failed records get a visible retry button; other states hide it.
					if (item.getState() == ImSignStateEnum.error) {
						holder.getView(R.id.repet_load).setVisibility(
								View.VISIBLE);
						holder.getView(R.id.repet_load).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										// After a successful requeue the row shows the state chosen,
										// persisted and queued in repetLoadSign.
										if (repetLoadSign(item)) {
											notifyDataSetChanged();
										}
									}
								});
					} else {
						holder.getView(R.id.repet_load).setVisibility(View.GONE);
					}

					final ImageView pic = (ImageView) holder.getView(R.id.pic);
					if (!TextUtils.isEmpty(item.getPicPath())) {
						// Tags the view with its path so a bitmap that arrives after the view is
						// bound to another path is dropped in callback.
						pic.setTag(item.getPicPath());
						bitmapCache.displayBmp(pic, item.getPicPath(), 128 * 128, true,
								callback);
					} else {
						// Without a photo, the default drawable is decoded on each bind.
						Bitmap bitmap = BitmapFactory.decodeResource(
								SignListActivity.this.getResources(),
								R.drawable.chat_item_photo_default);
						pic.setImageBitmap(bitmap);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Load results may arrive off the main thread, so the view update is posted to it and
		 * applied only if the view's tag still equals sourcePath.
		 */
		ImageCallback callback = new ImageCallback() {

			@Override
			public void imageLoad(final View imageView, final Bitmap bitmap,
					final String sourcePath) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (null != imageView
									&& imageView instanceof ImageView
									&& null != bitmap
									&& !TextUtils.isEmpty(sourcePath)
									&& sourcePath
											.equals((String) imageView.getTag())) {
								((ImageView) imageView).setImageBitmap(bitmap);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		};

		/**
		 * 重新上传签到信息
		 */
		private boolean repetLoadSign(ImSign item) {
			try {
				// A record without an id is left untouched and returns false with no message.
				if (item.getId() != null) {
					// Without a remote id the upload restarts from init; with one it resumes from
					// finish_load_coord.
					if (item.getRemoteId() == null) {
						item.setState(ImSignStateEnum.init);
					} else {
						item.setState(ImSignStateEnum.finish_load_coord);
					}

					// An existing file session id is kept, and only a missing one is created.
					if (item.getFileSessionId() == null) {
						item.setFileSessionId(UUID.randomUUID().toString());
					}

					// The new state is saved before queueing, so if uploadSign returns false the
					// saved state stays while the user sees a failure message.
					application.getEntityManager().update(item);
					if (SignService.getInstance(SignListActivity.this)
							.uploadSign(item)) {
						ToastUtil.showToast(activity, 1,
								"签到记录将在后台自动重新上传");
						return true;
					} else {
						ToastUtil.showToast(activity, 0, "上传失败");
					}
				}
			} catch (Exception e) {
				ToastUtil.showToast(activity, 0, "上传失败");
			}
			return false;
		}
	}
}
