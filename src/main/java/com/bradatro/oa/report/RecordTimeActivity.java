/*
 * Shows the user's time records (text, voice, photo and file entries) in a list, and lets the user
 * search, add, retitle, delete and share them. onCreate sets up the header and the add buttons,
 * then load() builds a RecordTimeAdapter around mData, with a DbSynchronizeHandler that turns
 * fetched JSON into RecordTime objects. mData is one list shared by reference between the activity
 * and the adapter. search() clears it, and synchronizeObject appends to it, so both change what
 * the list shows. A REF_VIEW result returned with RESULT_OK and a confirmed server delete both
 * rerun search(), so the list is rebuilt from empty with the current search text.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.RecordTimeType;
import com.bradatro.oa.im.imconnectionservice.RecordTimeService;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.bradatro.oa.im.photomanage.recordtimeimgload.ImagePagerActivity;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.RecordTime;
import com.bradatro.oa.provider.RecordTimeFile;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ShareService;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.oa.widget.NoScrollGridAdapter;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordTimeActivity extends BaseActivity implements IOaInterface {
	/**
	 * Request code for every editor started from this screen. The adapter also uses it when
	 * opening RecordTimeFileUpdateActivity, so saves made there refresh this list too.
	 */
	public static final int REF_VIEW = 1001;
	private ListView mListView;
	private RecordTimeAdapter m_adapter;
	/**
	 * The adapter receives this same list object and keeps it as its data field. Reassigning the
	 * field after load() would leave the adapter showing the old list.
	 */
	private ArrayList<RecordTime> mData;
	private EditText mEditText;
	private LinearLayout filesLin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordtime);
		initTopView();
		// initView must run before load(), because load() attaches the adapter to the mListView
		// that initView looks up.
		initView();
		load();
	}

	private void initView() {
		filesLin = (LinearLayout) this.findViewById(R.id.btnbar);
		filesLin.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.listView);

		// search() reads its query text from this box. An empty box is sent as an empty query.
		mEditText = (EditText) findViewById(R.id.syrenia_search_box_input);
		mEditText.setHint("  搜索历史记录");

		ImageView btnSearch = (ImageView) findViewById(R.id.syrenia_search_box_img);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		// Each add button opens its own editor with REF_VIEW, so a saved record triggers a refresh
		// in onActivityResult.
		ImageView btnVoice = (ImageView) findViewById(R.id.voice);
		btnVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivityForResult(new Intent(RecordTimeActivity.this,
						RecordTimeVoiceActivity.class), REF_VIEW);
			}
		});
		ImageView btnText = (ImageView) findViewById(R.id.text);
		btnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordTimeActivity.this,
						RecordTimeTxtActivity.class);
				startActivityForResult(intent, REF_VIEW);
			}
		});

		ImageView btnCamera = (ImageView) findViewById(R.id.camera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordTimeActivity.this,
						RecordTimePhotoActivity.class);
				// The camera and album buttons open the same photo activity and differ only by
				// this camera_type extra.
				intent.putExtra("camera_type", true);
				startActivityForResult(intent, REF_VIEW);
			}
		});
		ImageView btnPhoto = (ImageView) findViewById(R.id.album);
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordTimeActivity.this,
						RecordTimePhotoActivity.class);
				startActivityForResult(intent, REF_VIEW);
			}
		});
		ImageView btnFile = (ImageView) findViewById(R.id.file);
		btnFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordTimeActivity.this,
						RecordTimeFileActivity.class);
				startActivityForResult(intent, REF_VIEW);
			}
		});
		// Long press on a row asks to delete it. Returning true consumes the event, so the
		// adapter's item click does not also fire.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				delRecordTime(position);
				return true;
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results refresh the list. A cancelled editor leaves it as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REF_VIEW:
					try {
						// search() rebuilds the list from the text still in the search box, so a
						// filter typed before adding a record stays applied.
						search();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void load() {
		// Callbacks the adapter uses to hand over fetched JSON rows and to read cached rows. Both
		// close over this activity and mData.
		DbSynchronizeHandler messageInterface = new DbSynchronizeHandler() {

			// Parses each JSON row. Rows JsonAnalysis returns as null are dropped, and each kept
			// record has its local file paths copied in by setLocal before it is shown.
			public void synchronizeObject(JSONArray objArr) {
				try {
					ArrayList<RecordTime> recList = new ArrayList<RecordTime>();
					for (int i = 0; i < objArr.length(); i++) {
						RecordTime item = JsonAnalysis.getItemRecord(objArr
								.getJSONObject(i));
						if (item != null) {
							recList.add(item);
							setLocal(item);
						}
					}
					// a single entry flagged "addItem" is a new record and goes to the top
					if (objArr.length() == 1
							&& ((JSONObject) objArr.get(0)).has("addItem")) {
						mData.addAll(0, recList);
					} else {
						mData.addAll(recList);
					}
					// Online results are also written to the local store through
					// RecordTimeService.
					if (m_adapter.isOnLineSearch()) {
						RecordTimeService.newInstance(RecordTimeActivity.this)
								.saveRecordTimes(recList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Passes the filter object, start and limit straight to RecordTimeService. Returns
			// null if that query throws.
			public JSONArray getLocalData(Activity context,
			                              JSONObject suitParams, int start, int limit) {
				JSONArray array = null;
				try {
					array = RecordTimeService.newInstance(RecordTimeActivity.this).getRecordJsonArr(suitParams,
							start,limit);
					return array;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return array;
			}

		};
		// mData must exist before the adapter is built, because the adapter keeps this reference.
		mData = new ArrayList<RecordTime>();

		// findFreeTips is passed as the adapter's command, with an empty JSONObject as its
		// parameters.
		m_adapter = new RecordTimeAdapter(RecordTimeActivity.this, mData,
				mListView, messageInterface, "findFreeTips", new JSONObject());
		m_adapter.setWork(false);
		mListView.setAdapter(m_adapter);
		// The adapter also acts as the scroll listener and the item click listener, so taps on
		// rows reach its onItemClick.
		mListView.setOnScrollListener(m_adapter);
		mListView.setOnItemClickListener(m_adapter);
		// When offline, load() starts an offline search with empty text itself. When online, no
		// search is started here.
		if (((OaApplication) getApplication()).isDisConnected()) {
			m_adapter.searchOffLine("");
		}
	}

	/**
	 * Looks up each file of the record by id in the local store and copies its file path,
	 * thumbnail path, and upload and download session ids onto the in-memory file. This way a
	 * record from the server points at files already on the device. Files with no local row keep
	 * their values, and a record with a null file list is left as it is.
	 */
	private void setLocal(RecordTime recordTime) throws Exception {
		if (recordTime.getFileList() != null) {
			for (RecordTimeFile recordTimeFile : recordTime.getFileList()) {
				String where = CursorUtil.getWhere("id",
						String.valueOf(recordTimeFile.getId()));
				RecordTimeFile local = RecordTimeService.newInstance(
						RecordTimeActivity.this).getRecordTimeFile(where);
				if (local != null) {
					recordTimeFile.setFilePath(local.getFilePath());
					recordTimeFile.setUploadSessionId(local
							.getUploadSessionId());
					recordTimeFile.setDownLoadSessionId(local
							.getDownLoadSessionId());
					recordTimeFile.setThumbnailPath(local.getThumbnailPath());
				}
			}
		}
	}

	/**
	 * 搜索功能
	 */
	public void search() {
		// Clearing first makes the adapter refill from an empty list rather than append to the old
		// results.
		mData.clear();
		String str = mEditText.getText().toString();
		// Connection state picks the source: the local store through searchOffLine when
		// disconnected, otherwise searchOnLine.
		if (((OaApplication) getApplication()).isDisConnected()) {
			m_adapter.searchOffLine(str);
		} else {
			m_adapter.searchOnLine(str);
		}
	}

	private void initTopView() {
		ImageView backIcon = (ImageView) this
				.findViewById(R.id.syrenia_topview_backimg);
		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecordTimeActivity.this.finish();
			}
		});
		TextView topTitle = (TextView) this
				.findViewById(R.id.syrenia_topview_title);
		topTitle.setText(this.getResources().getString(R.string.record_time));
		TextView topViewBtnOK = (TextView) this
				.findViewById(R.id.syrenia_topview_btnOk);
		topViewBtnOK.setVisibility(View.GONE);
	}

	/**
	 * Shows a confirm dialog. Only the sure button goes on to remove(), with the position captured
	 * at long-press time.
	 */
	public void delRecordTime(int position) {
		final CustomDialog dialogView = new CustomDialog(RecordTimeActivity.this,
				R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否删除这条记录?");
		dialogView.setCancelable(false);
		dialogView.showD();

		dialogView.getBtnSure().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialogView != null && dialogView.isShowing()) {
							dialogView.dismiss();
						}
						remove(position);

					}
				});
		dialogView.getBtnCancel().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});

	}

	/**
	 * position must still index mData when the user confirms. The record is deleted on the server
	 * first. Only when the reply's success flag is true is the local row with the same recordId
	 * deleted and the list rebuilt. On a false flag or a failure callback, the record stays both
	 * locally and in the list, and a failure toast is shown.
	 */
	public void remove(int position) {
		final RecordTime data = mData.get(position);
		JSONObject parms = new JSONObject();
		JsonHelper.setString(parms, "id", String.valueOf(data.getRecordId()));
		RecordTimeService.newInstance(this).remove(this, parms,
				new SuccessCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result) {
						try {
							boolean success = result.getBoolean("success");
							if (success) {
								Toast.makeText(
										RecordTimeActivity.this,
										RecordTimeActivity.this
												.getResources().getString(
														R.string.handler_success),
										Toast.LENGTH_LONG).show();
								getContentResolver().delete(
										RecordTime.CONTENT_URI,
										CursorUtil.getWhere("recordId",
												String.valueOf(data.getRecordId())),
										null);
								search();

							} else {
								Toast.makeText(
										RecordTimeActivity.this,
										RecordTimeActivity.this.getResources()
												.getString(R.string.toast_hand_fail),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable error) {
						Toast.makeText(
								RecordTimeActivity.this,
								RecordTimeActivity.this.getResources()
										.getString(R.string.toast_hand_fail),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Adapter over the activity's mData. It inflates rows, fills them by record type, opens
	 * records on tap, and runs the edit-title flow.
	 */
	class RecordTimeAdapter extends LazyLoadImAdapter implements
			AdapterView.OnItemClickListener, IOaInterface {

		private ArrayList<RecordTime> data;
		private Activity activity;

		public RecordTimeAdapter(Activity activity,
		                         ArrayList<RecordTime> mData, ListView mClientListView,
		                         DbSynchronizeHandler sync, String command, JSONObject params) {
			super(activity, mClientListView, sync, command, params);
			this.activity = activity;
			this.data = mData;
		}

		/**
		 * Inflates a row and stores its child views in a ViewH tag only when no recycled view is
		 * given. Content is filled later in updateItemView, which reads that tag.
		 */
		@Override
		protected View createItemView(View convertView, final int position,
		                              ViewGroup parent) {
			final ViewH viewHold;
			if (convertView == null) {
				viewHold = new ViewH();
				convertView = activity.getLayoutInflater().inflate(
						R.layout.record_time_adapter, parent, false);
				viewHold.date = (TextView) convertView.findViewById(R.id.date);
				viewHold.photoDate = (TextView) convertView.findViewById(R.id.photo_time);
				viewHold.img = (ImageView) convertView.findViewById(R.id.img);
				viewHold.title = (TextView) convertView.findViewById(R.id.title);
				viewHold.content = (TextView) convertView
						.findViewById(R.id.content);
				viewHold.line = convertView.findViewById(R.id.foot_line);
				viewHold.defaultView = (LinearLayout) convertView.findViewById(R.id.default_rootview);
				viewHold.photoView = (LinearLayout) convertView.findViewById(R.id.photo_rootview);
				viewHold.gridView = (GroupMemberGridView) convertView.findViewById(R.id.gridview);
				viewHold.photoTitle = (TextView) convertView.findViewById(R.id.photo_title);
				convertView.setTag(viewHold);
			}
			return convertView;
		}

		@Override
		protected void updateItemView(final int position,
		                              final JSONObject Obj, final View view) {
			// Skips positions past the end, which can happen right after search() has cleared
			// mData.
			if (data == null || data.size() <= position
					|| data.size() == 0)
				return;
			final RecordTime recordTime = data.get(position);
			try {
				ViewH viewHold = (ViewH) view.getTag();
				String title = "";
				String content = "";
				// Empty content falls back to the no-title label. The voice and file branches
				// below may replace it.
				if (TextUtils.isEmpty(recordTime.getContent())) {
					title = "无标题";
				} else {
					title = recordTime.getContent();
				}
				// Image records use the photo layout with a thumbnail grid, and every other type
				// uses the icon-and-text layout. Each branch hides the other layout's root view
				// because rows are recycled across types.
				if (recordTime.getType() == RecordTimeType.IMAGE) {
					viewHold.defaultView.setVisibility(View.GONE);
					viewHold.photoView.setVisibility(View.VISIBLE);
					viewHold.photoTitle.setText(title);
					viewHold.photoDate.setText(DateUtil.dateToString(recordTime.getCreateDate(), "HH:mm"));
					viewHold.gridView.setAdapter(new NoScrollGridAdapter(activity, recordTime.getFileList()));
					viewHold.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int indexItem, long id) {
							try {
								// setLocal runs again at tap time, so the pager gets the latest
								// local paths even if files were stored after the row was bound.
								setLocal(recordTime);
								Intent intent = new Intent(activity, ImagePagerActivity.class);
								// The whole record is passed under image_urls, and the tapped
								// thumbnail index is passed as image_index.
								intent.putExtra("image_urls", recordTime);
								intent.putExtra("image_index", indexItem);
								activity.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// long press on a photo shares a compressed copy of it
					viewHold.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View itemView, int indexItem, long id) {
							try {
								setLocal(recordTime);
								// Sharing only happens when the photo file exists on disk;
								// otherwise the long press does nothing. Each share writes a new
								// copy with a random UUID name.
								if (recordTime != null && recordTime.getFileList() != null) {
									RecordTimeFile file = recordTime.getFileList().get(indexItem);
									if (file != null && !TextUtils.isEmpty(file.getFilePath())) {
										File checkFile = new File(file.getFilePath());
										if (checkFile != null && checkFile.exists()) {
											File desFile = FileUtils.creatImRecordTime(UUID.randomUUID().toString()
													+ ".jpg");
											BitmapUtil.compressFileToFile(checkFile, desFile, 100);
											if (desFile != null && desFile.exists()) {
												ShareService.newShareService(activity).shareFile(desFile.getAbsolutePath());
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					});

					// In the photo layout, tapping the photo area opens the edit-title dialog, and
					// a long press asks to delete the record.
					viewHold.photoView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showUpdateTitle(recordTime);
						}
					});

					viewHold.photoView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							delRecordTime(position);
							return true;
						}
					});

				} else {
					viewHold.defaultView.setVisibility(View.VISIBLE);
					viewHold.photoView.setVisibility(View.GONE);
					// Each non-image type chooses its own icon. The default case leaves content
					// empty and keeps the title computed above.
					switch (recordTime.getType()) {
					case TEXT:
						viewHold.img.setImageResource(R.drawable.recordtime_txt);
						content = DateUtil.dateToString(recordTime.getCreateDate(), "HH:mm");
						break;
					case VOICE:
						if (TextUtils.isEmpty(recordTime.getContent())) {
							title = RecordTimeActivity.this.getResources().getString(R.string.file_voice);
						}
						viewHold.img.setImageResource(R.drawable.voice);
						content = DateUtil.dateToString(recordTime.getCreateDate(), "HH:mm")
								+ " (" + recordTime.getFileList().get(0).getVoiceLength() + "秒)";
						break;
					case FILE:
						viewHold.img.setImageResource(R.drawable.expand_chat_ways_file);
						content = DateUtil.dateToString(recordTime.getCreateDate(), "HH:mm");
						// A file record without its own text takes its first file's name as the
						// title. An empty or null file list keeps the no-title label.
						if (TextUtils.isEmpty(recordTime.getContent())) {
							if (recordTime.getFileList() != null && recordTime.getFileList().size() > 0) {
								title = recordTime.getFileList().get(0).getFileName();
							}
						}
						break;
					default:
						viewHold.img.setImageResource(R.drawable.chat_item_photo_default);
						break;
					}
					viewHold.title.setText(title);
					viewHold.content.setText(content);
				}
				// show the date header only when the day differs from the previous item
				String currentTime = DateUtil.dateToString(
						recordTime.getCreateDate(), "yyyy-MM-dd");
				if (position == 0) {
					viewHold.date.setVisibility(View.VISIBLE);
					viewHold.date
							.setText(DateUtil.dateToString(
									recordTime.getCreateDate(), "M月d日"));
				} else if (position > 0 && position < data.size()) {
					String lastTime = DateUtil.dateToString(
							data.get(position - 1).getCreateDate(), "yyyy-MM-dd");
					if (currentTime.equals(lastTime)) {
						viewHold.date.setVisibility(View.GONE);
					} else {
						viewHold.date.setVisibility(View.VISIBLE);
						viewHold.date.setText(DateUtil.dateToString(
								recordTime.getCreateDate(), "M月d日"));
					}
					if (position == data.size() - 1) {
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		                        long id) {
			// Text and image records open the edit-title dialog. Voice and file records open
			// RecordTimeFileUpdateActivity with the record as a Serializable extra, and its
			// REF_VIEW result refreshes the list.
			if (data == null || data.size() < position)
				return;

			try {
				RecordTime object = data.get(position);
				// Local paths are merged in before the record is handed on, so the update screen
				// sees files already on the device.
				setLocal(object);
				Intent intent = null;
				switch (object.getType()) {
				case TEXT:
				case IMAGE:
					showUpdateTitle(object);
					break;
				case VOICE:
				case FILE:
					intent = new Intent(activity,
							RecordTimeFileUpdateActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("RecordTime", object);
					intent.putExtras(bundle);
					break;
				default:
					break;
				}
				if (intent != null) {
					activity.startActivityForResult(intent, REF_VIEW);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * fTitle holds the content at open time. The sure button sends an update only when the new
		 * text is non-empty and differs from fTitle, so clearing the box or leaving it unchanged
		 * just closes the dialog.
		 */
		private void showUpdateTitle(final RecordTime recordTime) {
			final String fTitle = TextUtils.isEmpty(recordTime.getContent()) ? ""
					: recordTime.getContent();
			final EditInputDialog dialogView = new EditInputDialog(activity, R.style.Transparent);
			dialogView.setCanceledOnTouchOutside(true);
			dialogView.setTitle("修改内容");

			if (!TextUtils.isEmpty(recordTime.getContent())) {
				dialogView.getEditCount().setText(recordTime.getContent());
				dialogView.getEditCount().setSelection(recordTime.getContent().length());
			}
			dialogView.showD();

			dialogView.getBtnSure().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
							if (!TextUtils.isEmpty(dialogView.getEditCount().getText()
									.toString())) {
								if (dialogView.getEditCount().getText().toString()
										.equals(fTitle)) {
								} else
									updateTitle(recordTime.getRecordId(),
											dialogView.getEditCount().getText().toString(),
											recordTime);
							}
						}
					});
		}

		/**
		 * Sends the id and the new content to the server. Success needs both success set to true
		 * and an id inside messages. Only then are the in-memory record, the local row with the
		 * same recordId, and the visible rows updated, without a new search.
		 */
		private void updateTitle(Long id, final String title,
		                         final RecordTime record) {
			JSONObject parms = new JSONObject();
			JsonHelper.setString(parms, "id", String.valueOf(id));
			JsonHelper.setString(parms, "content",
					title);
			RecordTimeService.newInstance(activity).updateTitle(
					activity,
					parms,
					new SuccessCallback<JSONObject>() {
						public void onSuccess(JSONObject result) {
							try {
								boolean success = result
										.getBoolean("success");
								if (success
										&& result.getJSONObject("messages")
												.has("id")) {
									Toast.makeText(
											RecordTimeActivity.this,
											RecordTimeActivity.this
													.getResources()
													.getString(
															R.string.title_update_success),
											Toast.LENGTH_SHORT).show();
									// record is the object taken from mData, so changing it here
									// and then calling notifyDataSetChanged is enough to redraw
									// the new title.
									record.setContent(title);
									ContentValues values = new ContentValues();
									values.put("content", title);
									activity.getContentResolver().update(
											RecordTime.CONTENT_URI,
											values,
											CursorUtil.getWhere("recordId",
													String.valueOf(record
															.getRecordId())),
											null);
									notifyDataSetChanged();
								} else {
									Toast.makeText(
											activity,
											RecordTimeActivity.this
													.getResources()
													.getString(
															R.string.title_update_fail),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new FailureCallback() {
						public void onFailure(Throwable error) {
							Toast.makeText(
									activity,
									RecordTimeActivity.this.getResources()
											.getString(
													R.string.title_update_fail),
									Toast.LENGTH_SHORT).show();

						}

					});
		}

		/**
		 * Child views of one row, stored as the row's tag. The views of both layouts live here
		 * because a recycled row can switch between them.
		 */
		class ViewH {
			TextView date;
			TextView photoDate;
			TextView title;
			TextView photoTitle;
			TextView content;
			ImageView img;
			View line;
			LinearLayout defaultView;
			LinearLayout photoView;
			GroupMemberGridView gridView;
		}
	}

}
