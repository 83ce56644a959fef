/*
 * Lists a lecturer's attachments from the "crmGetTeacherAttachments" service and opens a chosen
 * one, downloading it first when it is not yet in external storage. onCreate reads the lecturer id
 * from the intent, then initView wires the list and initData fills mData and the adapter. A list
 * tap shows a popup whose button listener, itemsOnClick, reads the row position from the button
 * tag; handOpenBtn then either opens the stored file or calls downLoadFile, which writes the
 * received bytes with getFileFromBytes and then calls openFile. Every path is built by
 * getAccessoryFile, which rejects attachment names that resolve outside the storage directory, and
 * openFile chooses a viewer intent by file suffix.
 */
package com.bradatro.oa.CrmLecter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.LecturerAccessory;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.OpenFiles;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.LecturerAccessordPopupWind;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 讲师附件。 可对附件进行下载和打开操作。 先将文件存储在存储卡中，如果已经存在则不下载。
 */
public class LecturerAccessoryActivity extends BaseActivity implements IOaInterface, AdapterView.OnItemClickListener {

	private TextView mTextViewTitle;
	private ListView mlListView;// 附件列表
	/**
	 * Replaced wholesale by each successful load; list tap positions and popup tags index into it,
	 * so it must be the same list the adapter shows.
	 */
	private ArrayList<LecturerAccessory> mData;// 数据
	private LecturerAccessoryAdapter mAdapter;
	private OaApplication mApp;// 全局变量
	/**
	 * Parsed from the string extra "id"; a non-numeric value makes Long.parseLong throw in
	 * onCreate.
	 */
	private Long id;// 讲师ID
	/**
	 * Most recent popup; itemsOnClick dismisses it before acting on the button.
	 */
	private LecturerAccessordPopupWind popWind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a missing or empty "id" extra only a toast is shown: no layout is set and mData
		// stays null.
		if (TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		} else {
			id = Long.parseLong(getIntent().getStringExtra("id"));
			mApp = (OaApplication) getApplication();
			mData = new ArrayList<LecturerAccessory>();

			setContentView(R.layout.activity_lectureraccessory);

			initView();
			initData();

		}
	}

	/**
	 * 初始化适配器数据
	 */
	public void initData() {
		// Clearing affects only the current list; onSuccess swaps in a freshly parsed list and a
		// new adapter rather than refilling this one.
		mData.clear();
		// Request body is a JSON object with the single key "id" holding the lecturer id.
		JSONObject obj = JsonHelper.toJsonObject("id", id);
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(this, "crmGetTeacherAttachments", obj, getResources().getString(R.string.loading),
				new SuccessCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject ret) {
						Log.d("Feee", ret.toString());
						// A new adapter is built on every success so it wraps the newly parsed
						// list, not the old one.
						mData = JsonAnalysis.getMyLecturerAccessory(ret);
						mAdapter = new LecturerAccessoryAdapter(LecturerAccessoryActivity.this, mData);
						mlListView.setAdapter(mAdapter);
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable t) {
						Log.d("Error", "Error", t);
						// On failure the list keeps whatever adapter it already had.
						Toast.makeText(LecturerAccessoryActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 初始化界面元件
	 */
	private void initView() {
		mTextViewTitle = (TextView) findViewById(R.id.activity_lectureraccessory_title);
		mlListView = (ListView) findViewById(R.id.activity_lectureraccessory_listView);
		// Taps go to this activity's onItemClick.
		mlListView.setOnItemClickListener(this);
		if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
			mTextViewTitle.setText(getIntent().getStringExtra("name"));
		}
	}

	/**
	 * 
	 * 检查是否具有某个后缀名
	 * 
	 * 
	 * @param checkItsEnd
	 *            文件名称
	 * @param fileEndings
	 *            后缀列表
	 * @return
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		// Plain, case-sensitive endsWith, first match wins, and an empty array gives false; for
		// example "a.pdf" with ending ".pdf" is true, but "a.PDF" is not.
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

	/**
	 * 取得附件在存储卡中的文件，文件必须位于附件存储目录内
	 * 
	 * @param position
	 * @return
	 */
	private File getAccessoryFile(int position) throws Exception {
		// 取得附件存储目录
		File mediaStorageDir = FileUtils.creatSyreniaLecturerAccessFile("temp.txt");
		// The directory is taken from the parent of the file returned for "temp.txt", and the file
		// name comes from the server data.
		File clickFile = new File(mediaStorageDir.getParent() + File.separator + mData.get(position).getName());
		// The trailing separator stops a sibling folder from passing the prefix test; with base
		// "/sd/acc/", the name "../x.txt" canonicalizes to "/sd/x.txt", fails the test and throws.
		String basePath = mediaStorageDir.getParentFile().getCanonicalPath() + File.separator;
		if (!clickFile.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Attachment name outside storage folder: " + mData.get(position).getName());
		}
		return clickFile;
	}

	/**
	 * 弹出框 click
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup stores the row position as an Integer tag on its button.
			int position = (Integer) v.getTag();
			if (position < 0 || position > mData.size()) {
				return;
			}
			// Dismissed before the action so the popup is not left over the opened file.
			if (popWind != null) {
				popWind.dismiss();
			}
			switch (v.getId()) {
			// Only the open button is handled; any other id just closes the popup.
			case R.id.lectureraccessturer_btn_open:
				if (!checkStorageCard()) {
					return;
				}
				handOpenBtn(position);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 处理操作过程。 先查看存储卡是否存在此文件， 如果不存在则 联网下载到存储卡 在打开文件
	 * 
	 * @param position
	 */
	protected void handOpenBtn(int position) {
		try {
			// 取得附件存储目录
			File clickFile = getAccessoryFile(position);
			// Existence decides between opening and downloading; any exception, including a
			// rejected name from getAccessoryFile, is swallowed and nothing happens.
			if (clickFile.exists()) {
				openFile(position);
			} else {
				// 下载附件
				downLoadFile(position);
			}

		} catch (Exception b) {

		}
	}

	/**
	 * 下载文件
	 * 
	 * @param position
	 */
	public void downLoadFile(final int position) {
		try {
			if (!checkStorageCard()) {
				return;
			}
			// Called only for its check: a name outside the folder throws here and reaches the
			// catch below before any file is created.
			getAccessoryFile(position);
			final File clickFile = FileUtils.creatSyreniaLecturerAccessFile(mData.get(position).getName());
			// The file object is final so both callbacks can write to it or remove it.
			if (!clickFile.exists()) {
				// The empty file is created before the request; if the download fails it is
				// removed again so the next tap downloads it.
				clickFile.createNewFile();
			}
			ServiceInvokers serviceInvokers = new ServiceInvokers();
			// The attachment id is sent as a string.
			serviceInvokers.invoke(this, "downloadAttachment", getResources().getString(R.string.loading),
					String.valueOf(mData.get(position).getId()), new SuccessCallback<byte[]>() {

						@Override
						public void onSuccess(byte[] ret) {
							// After writing, openFile resolves and checks the path again through
							// getAccessoryFile.
							getFileFromBytes(ret, clickFile);
							Toast.makeText(LecturerAccessoryActivity.this, "保存在：" + clickFile.getParent(),
									Toast.LENGTH_LONG).show();
							openFile(position);
						}
					}, new FailureCallback() {

						@Override
						public void onFailure(Throwable e) {
							Log.d("Error", e.toString());
							// Deletes only a still-empty file, so a file that already has content
							// is kept.
							if (clickFile.length() == 0) {
								clickFile.delete();
							}
							ToastUtil.showToast(LecturerAccessoryActivity.this, Toast.LENGTH_SHORT,
									getResources().getString(R.string.toast_hand_fail));
						}

					});
		} catch (Exception e) {
			// Any exception before the request, including a rejected name, ends in the generic
			// failure toast.
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
		}

	}

	/**
	 * 将字节转换为文件
	 * 
	 * @param bytes
	 * @param outFile
	 */

	public static void getFileFromBytes(byte[] bytes, File outFile) {
		BufferedOutputStream stream = null;
		try {
			// FileOutputStream truncates existing content; if it throws, stream stays null and
			// finally has nothing to close.
			FileOutputStream fstream = new FileOutputStream(outFile);
			stream = new BufferedOutputStream(fstream);
			stream.write(bytes);
		} catch (Exception e) {
			// Write errors are only printed, so downLoadFile still goes on to toast and open the
			// file.
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					// Closing the buffered stream flushes it and also closes the underlying
					// FileOutputStream.
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * 打开文件
	 * 
	 * @param position
	 */
	private void openFile(int position) {
		try {
			if (!checkStorageCard()) {
				return;
			}
			File clickFile = getAccessoryFile(position);
			// A missing file gives a toast rather than an exception.
			if (!clickFile.exists()) {
				Toast.makeText(this, "打开文件失败", Toast.LENGTH_SHORT).show();
			} else {
				if (clickFile == null || (!clickFile.isFile())) {
					Toast.makeText(this, "这不是文件", Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = null;
				// Suffixes are tested against the full path string.
				String fileName = clickFile.toString();
				// Categories are tried in this order and the first match wins, so a suffix listed
				// in two arrays uses the earlier category.
				if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingImage))) {
					intent = OpenFiles.getImageFileIntent(clickFile);
					startActivity(intent);
				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWebText))) {
					intent = OpenFiles.getHtmlFileIntent(clickFile);
					startActivity(intent);
				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPackage))) {
					intent = OpenFiles.getApkFileIntent(clickFile);
					startActivity(intent);

				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingAudio))) {
					intent = OpenFiles.getAudioFileIntent(clickFile);
					startActivity(intent);
				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingVideo))) {
					intent = OpenFiles.getVideoFileIntent(clickFile);
					startActivity(intent);
				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingText))) {
					intent = OpenFiles.getTextFileIntent(clickFile);
					startActivity(intent);
				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPdf))) {
					intent = OpenFiles.getPdfFileIntent(clickFile);
					startActivity(intent);
				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWord))) {
					intent = OpenFiles.getWordFileIntent(clickFile);
					startActivity(intent);
				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingExcel))) {
					intent = OpenFiles.getExcelFileIntent(clickFile);
					startActivity(intent);
				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPPT))) {
					intent = OpenFiles.getPPTFileIntent(clickFile);
					startActivity(intent);
				} else {
					// Reached when no resource array lists the file's suffix.
					Toast.makeText(this, "无法打开，请安装相应的软件", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (!checkStorageCard()) {
				return;
			}
			File clickFile = getAccessoryFile(position);
			// The popup label only reflects whether the file is stored; the actual choice between
			// open and download is made again in handOpenBtn.
			if (clickFile.exists()) {
				popWind = new LecturerAccessordPopupWind(this, itemsOnClick, position, "查看附件");
			} else {
				popWind = new LecturerAccessordPopupWind(this, itemsOnClick, position, "下载附件");
			}
			// The inflated view only anchors showAtLocation; the popup sits at the bottom centre.
			View popView = (View) getLayoutInflater().inflate(R.layout.customer_add_popwindow, null);
			popWind.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} catch (Exception e) {

		}
	}

	/**
	 * 检查存储卡是否存在
	 * 
	 * 
	 * @return
	 */
	public boolean checkStorageCard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED passes, so storage mounted read-only is rejected as well.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, "内存卡有问题", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * 适配器
	 * 
	 * 
	 */
	private class LecturerAccessoryAdapter extends BaseAdapter {

		/**
		 * Holds the same list reference it was given.
		 */
		private ArrayList<LecturerAccessory> data;
		private LayoutInflater layoutInflater;

		public LecturerAccessoryAdapter(Context context, ArrayList<LecturerAccessory> data) {
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public com.bradatro.oa.model.LecturerAccessory getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHold item;
			// New rows are inflated once and their three text views cached in the tag; recycled
			// rows reuse the cached holder.
			if (view == null) {
				item = new ViewHold();
				view = layoutInflater.inflate(R.layout.lectureraccessory_activity_item, null);
				item.textViewTitle = (TextView) view.findViewById(R.id.lectureraccessory_activity_item_name);
				item.textViewSize = (TextView) view.findViewById(R.id.lectureraccessory_activity_item_size);
				item.textViewCustomer = (TextView) view.findViewById(R.id.lectureraccessory_activity_item_customername);
				view.setTag(item);
			} else {
				item = (ViewHold) view.getTag();
			}
			try {
				LecturerAccessory temp = data.get(position);

				if (!TextUtils.isEmpty(temp.getName())) {
					item.textViewTitle.setText(temp.getName());
				}

				// Builds "customer (course)"; for customer "A" and course "B" it gives "A (B)",
				// only a course gives " (B)", and the view is hidden when both are empty.
				StringBuffer bufferCustomer = new StringBuffer();
				if (!TextUtils.isEmpty(temp.getCustomerName())) {
					bufferCustomer.append(temp.getCustomerName());
				}
				if (!TextUtils.isEmpty(temp.getCourseName()))
					bufferCustomer.append(" " + "(" + temp.getCourseName() + ")");

				if (TextUtils.isEmpty(bufferCustomer.toString())) {
					item.textViewCustomer.setVisibility(View.GONE);
				} else {
					item.textViewCustomer.setVisibility(View.VISIBLE);
					item.textViewCustomer.setText(bufferCustomer.toString());
				}
				// Source, date and size are each added only when present, joined by two spaces.
				StringBuffer bufferContex = new StringBuffer();
				if (!TextUtils.isEmpty(temp.getType())) {
					bufferContex.append("文件来源:" + temp.getType());
				}
				if (temp.getCreateDate() != null) {
					bufferContex.append("  " + DateUtil.dateToString(temp.getCreateDate()));
				}
				// For 1536 bytes, 1536 / 1024.0 = 1.5 and the text is "1.5kb"; String.format uses
				// the default locale, so the decimal separator may be a comma.
				if (temp.getSize() != null) {
					// 字节换算为 kb，保留一位小数
					bufferContex.append("  文件大小:" + String.format("%.1f", temp.getSize().longValue() / 1024.0) + "kb");
				}
				item.textViewSize.setText(bufferContex.toString());

			} catch (Exception e) {

			}

			return view;
		}

	}

	/**
	 * Caches a row's three text views in the row's tag so getView avoids repeated findViewById.
	 */
	static class ViewHold {
		TextView textViewTitle;
		TextView textViewSize;
		TextView textViewCustomer;
	}
}
