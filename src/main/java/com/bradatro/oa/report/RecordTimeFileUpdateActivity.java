/*
 * Shows the first attached file of a time record passed in the "RecordTime" extra, and lets the
 * user edit the record's text and open, play or download that file. onCreate loads the pending
 * transfer rows for the file's upload and download session ids, then initTopView and initView
 * choose the state text and action button. That choice depends on whether the local file exists
 * with the recorded size and on those rows' statuses. downLoad starts a receive and stores the new
 * session id; transfer callbacks, filtered by currentFile, then drive the progress bar and button.
 * A successful title save or finished download sets complete, which makes Back return RESULT_OK.
 */
package com.bradatro.oa.report;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.RecordTimeType;
import com.bradatro.oa.im.imconnectionservice.FileTransferHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.RecordTimeService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.eltetec.utils.filemanage.OpenFileUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.RecordTime;
import com.bradatro.oa.provider.RecordTimeFile;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FileTransferHandler so it receives onComplete, onData, onError and onCancel for
 * transfers while registered in onResume.
 */
public class RecordTimeFileUpdateActivity extends BaseActivity implements
		FileTransferHandler, IOaInterface {

	private ProgressBar progressBar;
	private RecordTime recordTime;
	private RecordTimeFile timeFile;
	/**
	 * Rows found by the file's upload and download session ids; each stays null when its id is
	 * null, and the status helpers below treat null as not done and not running.
	 */
	private PendTransferFile pendTransferUpLoadFile, pendTransferDownLoadFile;
	/**
	 * Set after a confirmed title save or a finished download; onKeyDown reads it to decide
	 * whether Back reports RESULT_OK.
	 */
	private boolean complete;
	/**
	 * One action button reused for play, view and download; each state replaces its text and click
	 * listener, and it is hidden while a transfer runs.
	 */
	private Button ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_time_file_update);
		// Without the extra there is nothing to show, so a failure toast is shown and the activity
		// closes.
		if (!getIntent().hasExtra("RecordTime")) {
			ToastUtil.showToast(RecordTimeFileUpdateActivity.this,
					0,
					getResources().getString(R.string.toast_hand_fail));
			finish();
		} else {
			recordTime = (RecordTime) getIntent().getSerializableExtra(
					"RecordTime");
			// Only element 0 of the list is used; a null or empty list, or a null first entry,
			// closes the activity without a message.
			if (recordTime.getFileList() == null
					|| recordTime.getFileList().size() == 0) {
				finish();
			} else {
				timeFile = recordTime.getFileList().get(0);
				if (timeFile == null) {
					finish();
				} else {
					try {
						if (timeFile.getDownLoadSessionId() != null) {
							pendTransferDownLoadFile = PendTransferFile
									.getPendTransferFile(
											RecordTimeFileUpdateActivity.this,
											CursorUtil
													.getWhere(
															"sessionId",
															timeFile.getDownLoadSessionId()
																	.toString()));
						}
						if (timeFile.getUploadSessionId() != null) {
							pendTransferUpLoadFile = PendTransferFile
									.getPendTransferFile(
											RecordTimeFileUpdateActivity.this,
											CursorUtil
													.getWhere(
															"sessionId",
															timeFile.getUploadSessionId()
																	.toString()));
						}
						// The text watcher is attached here before initView fills the title, so a
						// non-empty stored content fires afterTextChanged and already shows the
						// save button.
						initTopView();
						initView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Done means the download row's status equals the name of either success value, c2c or c2s.
	 */
	private boolean fileDownload() {
		return pendTransferDownLoadFile != null
				&& (pendTransferDownLoadFile
						.getTransferStatuse()
						.equals(MessageSendStatusEnum.SendSuccess_c2c.name()) || pendTransferDownLoadFile
						.getTransferStatuse().equals(
								MessageSendStatusEnum.SendSuccess_c2s.name()));
	}

	/**
	 * Running means the download row's status is Sending or init.
	 */
	private boolean fileDownloading() {
		return pendTransferDownLoadFile != null
				&& (pendTransferDownLoadFile
						.getTransferStatuse()
						.equals(MessageSendStatusEnum.Sending.name()) || pendTransferDownLoadFile
						.getTransferStatuse().equals(
								MessageSendStatusEnum.init.name()));
	}

	/**
	 * Same success test as fileDownload, applied to the upload row.
	 */
	private boolean fileUpload() {
		return pendTransferUpLoadFile != null
				&& (pendTransferUpLoadFile
						.getTransferStatuse()
						.equals(MessageSendStatusEnum.SendSuccess_c2c.name()) || pendTransferUpLoadFile
						.getTransferStatuse().equals(
								MessageSendStatusEnum.SendSuccess_c2s.name()));
	}

	/**
	 * Same running test as fileDownloading, applied to the upload row.
	 */
	private boolean fileUploading() {
		return pendTransferUpLoadFile != null
				&& (pendTransferUpLoadFile
						.getTransferStatuse()
						.equals(MessageSendStatusEnum.Sending.name()) || pendTransferUpLoadFile
						.getTransferStatuse().equals(
								MessageSendStatusEnum.init.name()));
	}

	/**
	 * Fills name, size and icon by record type, then picks one of three states: local file
	 * present, download running, or fileNotExist.
	 */
	private void initView() throws Exception {
		if (!TextUtils.isEmpty(recordTime.getContent())) {
			((EditText) findViewById(R.id.title)).setText(recordTime
					.getContent());
		}
		progressBar = (ProgressBar) findViewById(R.id.progress);
		ok = (Button) findViewById(R.id.ok);
		// The progress bar is hidden here only for a finished download; otherwise it keeps the
		// layout's visibility.
		if (fileDownload()) {
			progressBar.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.state)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.file_view))
				.setVisibility(View.VISIBLE);
		// VOICE shows the voice length with a seconds suffix; FILE shows the name, formatted size
		// and file icon; other types keep the layout's icon.
		switch (recordTime.getType()) {
		case VOICE:
			((ImageView) findViewById(R.id.file_bg))
					.setBackgroundResource(R.drawable.voice);
			((TextView) findViewById(R.id.name)).setText(getResources()
					.getString(R.string.file_voice));
			((TextView) findViewById(R.id.size)).setText(timeFile
					.getVoiceLength() + "秒");
			break;
		case FILE:
			((TextView) findViewById(R.id.name)).setText(timeFile
					.getFileName());
			((ImageView) findViewById(R.id.file_bg))
					.setBackgroundResource(R.drawable.expand_chat_ways_file);
			((TextView) findViewById(R.id.size)).setText(FileUtils
					.FormetFileSize(timeFile
							.getFileSize()));
			break;
		default:
			((TextView) findViewById(R.id.name)).setText(timeFile
					.getFileName());
			((TextView) findViewById(R.id.size)).setText(FileUtils
					.FormetFileSize(timeFile
							.getFileSize()));
			break;
		}
		if (!TextUtils.isEmpty(timeFile.getFilePath())) {
			final File file = new File(timeFile.getFilePath());
			// The file counts as present only when its length equals the recorded size; for
			// example 1024 bytes on disk against a recorded 2048 falls to the download branches.
			if (file != null && file.exists()
					&& file.length() == timeFile.getFileSize()) {
				// Upload wording applies only to an Outgoing upload row; such a row that is
				// neither done nor running leaves the state text unchanged, and without one the
				// file is reported as saved to the cloud.
				if (pendTransferUpLoadFile != null && pendTransferUpLoadFile.getWay() ==
						FileTransferInfo.FileTransferWay.Outgoing) {
					if (fileUpload()) {
						((TextView) findViewById(R.id.state)).setText("文件已保存至云端");
					} else if (fileUploading()) {
						((TextView) findViewById(R.id.state)).setText("文件上传中……");
					}
				} else {
					((TextView) findViewById(R.id.state)).setText("文件已保存至云端");
				}
				// Both labels open the same path; only the wording differs between voice and other
				// types.
				if( recordTime.getType() == RecordTimeType.VOICE){
					ok.setText("播放录音");
				} else {
					ok.setText("查看附件");
				}
				ok.setVisibility(View.VISIBLE);
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The path is read from timeFile when clicked, so it follows any path
						// later set by downLoad.
						OpenFileUtil.openFile(
								RecordTimeFileUpdateActivity.this,
								new File(timeFile.getFilePath()));
					}
				});
			} else {
				// During a running download the button stays hidden and onData updates the
				// progress.
				if (fileDownloading()) {
					ok.setVisibility(View.GONE);
					((TextView) findViewById(R.id.state))
							.setText("文件正在下载……");
				} else {
					fileNotExist(timeFile);
				}
			}
		} else {
			fileNotExist(timeFile);
		}
	}

	/**
	 * The parameter is the same object as the field in both calls. Not uploaded means nothing to
	 * fetch, so the button is hidden; otherwise a download is offered.
	 */
	private void fileNotExist(final RecordTimeFile timeFile) {
		if (!timeFile.isFileUploaded()) {
			((TextView) findViewById(R.id.state)).setText("该文件未上传");
			ok.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.state)).setText("文件不存在或已失效");
			ok.setText("下载附件");
			ok.setVisibility(View.VISIBLE);
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a server file id the click does nothing.
					if (timeFile.getFileId() != null) {
						downLoadFile();
					}

				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	public void downLoadFile() {
		final CustomDialog dialogView = new CustomDialog(this,
				R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("文件下载提示");
		dialogView.getTextTitle().setText("本地没有该文件，是否下载");
		dialogView.setCancelable(false);
		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				// The action button is hidden after starting so a second press cannot start
				// another download.
				downLoad();
				ok.setVisibility(View.GONE);
			}
		});
		dialogView.getBtnCancel().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
	}

	/**
	 * Creates a unique target path, starts the receive, records it as a pending row and saves the
	 * session id on the record file.
	 */
	private void downLoad() {
		try {
			File file = FileUtils.getUniqueFilename(FileUtils.creatImRecordTime(timeFile
					.getFileName()));
			// The new path is stored on timeFile before the transfer ends, so the view button and
			// later lookups use it.
			timeFile.setFilePath(file.getAbsolutePath());
			PeerId target = new PeerId("", "");
			// Built from timeFile.getId(); currentFile later compares that id with the saved row's
			// msgId.
			final PeerId to = new PeerId(String.valueOf(timeFile.getId()),
					"personal");
			UUID sessionId = UUID.randomUUID();
			// The id returned by the service replaces the random one, and this returned id is the
			// one saved in the row, on timeFile and through updateSessionId.
			sessionId = ServiceUtils.receiveFileMessage(
					RecordTimeFileUpdateActivity.this,
					sessionId,
					target,
					timeFile.getFileId(),
					timeFile.getFileName(),
					timeFile.getFileSize(),
					recordTime.getType().toString(),
					file);

			// The row starts with status Sending and way Incoming, which marks it as a running
			// download.
			PendTransferFile.savePendTransferFileFRecordFile(
					RecordTimeFileUpdateActivity.this,
					to,
					target,
					timeFile,
					recordTime.getType().toString(),
					sessionId,
					file,
					MessageSendStatusEnum.Sending.toString(),
					FileTransferInfo.FileTransferWay.Incoming);
			timeFile.setDownLoadSessionId(sessionId);
			progressBar.setVisibility(View.VISIBLE);
			// Persists the download session id so a reopened screen finds this row in onCreate.
			RecordTimeService.newInstance(RecordTimeFileUpdateActivity.this)
					.updateSessionId(timeFile);
		} catch (Exception e) {
			// A failure is only logged; the caller still hides the action button afterwards.
			e.printStackTrace();
		}
	}


	/**
	 * The top back image finishes without setting a result, unlike onKeyDown. The save button
	 * starts hidden.
	 */
	private void initTopView() {
		findViewById(R.id.syrenia_topview_backimg).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources()
				.getString(R.string.record_time_file_update));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		final EditText title = (EditText) findViewById(R.id.title);
		title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty title hides the save button; each change sets a new listener that sends
				// the text as it is at click time.
				if (!TextUtils.isEmpty(title.getText().toString())) {
					TextView ok = ((TextView) findViewById(R.id.syrenia_topview_btnOk));
					ok.setText("保存修改");
					ok.setVisibility(View.VISIBLE);
					ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							updateTitle(title.getText().toString());
						}
					});
				} else {
					findViewById(R.id.syrenia_topview_btnOk)
							.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Sends the record id and new content; only a reply with success true and an id inside
	 * messages counts as saved.
	 */
	private void updateTitle(final String title) {
		JSONObject parms = new JSONObject();
		JsonHelper.setString(parms, "id", String.valueOf(recordTime.getRecordId()));
		JsonHelper.setString(parms, "content", title);
		RecordTimeService.newInstance(this).updateTitle(
				RecordTimeFileUpdateActivity.this,
				parms,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						try {
							boolean success = ret
									.getBoolean("success");
							// A reply without a messages object throws JSONException, which is
							// only logged, so no toast appears.
							if (success && ret
									.getJSONObject("messages").has("id")) {
								Toast.makeText(
										RecordTimeFileUpdateActivity.this,
										getResources().getString(
												R.string.title_update_success),
										Toast.LENGTH_SHORT).show();
								// Updates the flag, the in-memory record and the local provider
								// row matched by recordId, so callers that requery see the new
								// content.
								complete = true;
								recordTime.setContent(title);
								ContentValues values = new ContentValues();
								values.put("content", title);
								getContentResolver().update(
										RecordTime.CONTENT_URI,
										values,
										CursorUtil.getWhere(
												"recordId",
												String.valueOf(recordTime
														.getRecordId())), null);
							} else {
								Toast.makeText(
										RecordTimeFileUpdateActivity.this,
										getResources().getString(
												R.string.title_update_fail),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable e) {
						Toast.makeText(
								RecordTimeFileUpdateActivity.this,
								getResources().getString(
										R.string.title_update_fail),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back after a save or download returns RESULT_OK; any other key, or Back with nothing
		// changed, gets default handling.
		if (complete && keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Transfer callbacks reach this screen only between onResume and onPause.
		ServiceUtils.addFileTransferListener(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ServiceUtils.removeFileTransferListener(this, this);
	}

	@Override
	public void onComplete(FileTransferInfo info) {
		// Rereads the row by session id to get the final path; the view button appears only when
		// that file exists on disk.
		if (currentFile(info)) {
			try {
				complete = true;
				progressBar.setVisibility(View.GONE);
				String where = "sessionId =" + "\""
						+ info.getSessionId().toString() + "\" ";

				final PendTransferFile pendTransferFile = PendTransferFile
						.getPendTransferFile(
								RecordTimeFileUpdateActivity.this,
								where);

				// An empty stored path leaves the state text and button as they were, with only
				// the progress bar hidden.
				if (!TextUtils.isEmpty(pendTransferFile.getFilePath())) {
					final File file = new File(pendTransferFile.getFilePath());
					if (file.exists()) {
						ok.setVisibility(View.VISIBLE);
						ok.setText("查看附件");
						((TextView) findViewById(R.id.state))
								.setText("文件下载完成");
						ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								OpenFileUtil.openFile(
										RecordTimeFileUpdateActivity.this,
										file);
							}
						});
						ToastUtil.showToast(RecordTimeFileUpdateActivity.this,
								0,
								"文件下载完成");
					} else {
						ToastUtil.showToast(RecordTimeFileUpdateActivity.this,
								0,
								getResources().getString(R.string.toast_hand_fail));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCancel(FileTransferInfo info) {

	}

	@Override
	public void onData(final FileTransferInfo info, final long fileSize,
			final long sent) {
		// MsgEventService delivers transfer callbacks through a main-looper Handler, so this runs on
		// the UI thread and the runOnUiThread below runs its update at once.
		if (currentFile(info)) {
			// The button is hidden on each chunk so it cannot be used mid-transfer.
			ok.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// For example 512 of 2048 bytes gives 0.25 and progress 25; a fileSize of
						// 0 yields NaN or Infinity instead of an exception, and the int cast turns
						// these into 0 or Integer.MAX_VALUE.
						double pro = (double) sent / (double) fileSize;
						progressBar.setProgress((int) (100 * pro));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onError(FileTransferInfo info) {
		// Hides both controls and shows the failure toast; the state text is left as it was.
		if (currentFile(info)) {
			ok.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			ToastUtil
			.showToast(
					RecordTimeFileUpdateActivity.this,
					0,
					getResources().getString(R.string.toast_hand_fail));
		}
	}


	// Whether the transfer belongs to this record's pending download.
	private boolean currentFile(FileTransferInfo info) {
		PendTransferFile pendTransferFile;
		String where;
		// The result stays false unless every check passes; a missing row or a null download
		// session id throws inside the try, is logged, and the finally returns false.
		boolean isCurrentFile = false;
		try {
			where = "sessionId =" + "\""
					+ info.getSessionId().toString() + "\" ";
			pendTransferFile = PendTransferFile
					.getPendTransferFile(
							RecordTimeFileUpdateActivity.this,
							where);
			// Requires a non-null record id on the file, then both the id match with the row's
			// msgId and equal download session ids.
			if (timeFile != null && timeFile.getRecordId() != null) {
				if (String.valueOf(timeFile.getId()).equals(
						pendTransferFile.getMsgId())
						&& timeFile
								.getDownLoadSessionId()
								.toString()
								.equals(pendTransferFile.getSessionId()
										.toString())) {
					isCurrentFile = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return isCurrentFile;
		}
	}
}
