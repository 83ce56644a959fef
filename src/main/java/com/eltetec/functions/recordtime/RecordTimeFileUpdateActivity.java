/*
 * Shows one attached file of a RecordTime passed in the intent under the key "RecordTime", and
 * lets the user edit the record's text, open or download the file, or remove the record. onCreate
 * takes the first entry of the file list and registers a wrapped upload listener with the
 * RECORD_FILE_UPLOAD executor. It then builds the header and body through initTopView and
 * initView. setView picks the status text and the ok button's action from whether the local copy
 * is valid and from the upload or download status. A confirmed download registers a second wrapped
 * listener with the RECORDTIME_DOWNLOAD executor, and onDestroy removes both listeners; a saved
 * title change is sent to the server, written to the local table and reported as RESULT_OK.
 */
package com.eltetec.functions.recordtime;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.res.R;
import com.eltetec.services.filedownload.FileDownloadListener;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.filemanage.OpenFileUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class RecordTimeFileUpdateActivity extends BaseActivity implements RecordTimeFileListener,FileDownloadListener {

	/**
	 * Record read from the intent; every check and update uses it and its first file entry.
	 */
	private RecordTime recordTime;
	private Button ok;
	private Button delete;
	/**
	 * Set only after the server accepts a new title, so the back key returns RESULT_OK.
	 */
	private boolean complete;
	/**
	 * First element of recordTime's file list; all path, size, id and status checks read this
	 * object.
	 */
	private RecordTimeFile timeFile;
	/**
	 * Proxy from UIListenerWrapper.wrap around this activity; onDestroy must pass the same object
	 * to the executor to unregister it.
	 */
	private RecordTimeFileListener uploadListener;
	/**
	 * Stays null until downLoad runs; onDestroy uses that null to skip removal from the download
	 * executor.
	 */
	private FileDownloadListener doanloadListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_time_file_update);

		// A missing extra shows a toast before closing; an empty list or a null first entry closes
		// without a message.
		if (!getIntent().hasExtra("RecordTime")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		} else {
			recordTime = (RecordTime) getIntent().getSerializableExtra("RecordTime");
			if (recordTime.getFileList() == null || recordTime.getFileList().size() == 0) {
				finish();
			} else {
				timeFile = (RecordTimeFile) recordTime.getFileList().get(0);
				if (timeFile == null) {
					finish();
				} else {
					// Any exception from registration or view setup is only printed, and the
					// activity stays open with a partly built screen.
					try {
						uploadListener = UIListenerWrapper.wrap(RecordTimeFileListener.class, this);
						
						RecordTimeFileUploadJobExecutor executor = (RecordTimeFileUploadJobExecutor) application.getJobManager().getJobExecutor(
								"RECORD_FILE_UPLOAD");
						executor.addUploadRecordFileListener(uploadListener);
						
						initTopView();
						initView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RecordTimeFileUploadJobExecutor executor = (RecordTimeFileUploadJobExecutor) application.getJobManager().getJobExecutor(
				"RECORD_FILE_UPLOAD");
		executor.removeRecordFileListener(uploadListener);
		
		if (doanloadListener != null) {
			TimeFileDownloadJobExecutor downloadJobExecutor = (TimeFileDownloadJobExecutor) application.getJobManager().getJobExecutor(
					"RECORDTIME_DOWNLOAD");
			downloadJobExecutor.removeFileDownloadListener(doanloadListener);
		}
	}

	/**
	 * The local copy counts only when the path is non-empty, the file exists and its length equals
	 * the stored size exactly. For example, 500 bytes on disk against a stored size of 1000
	 * returns false, so setView treats the file as missing.
	 */
	private boolean validLocalFile() {
		if (!TextUtils.isEmpty(timeFile.getFilePath())) {
			File file = new File(timeFile.getFilePath());
			if (file != null && file.exists() && file.length() == timeFile.getFileSize()) {
				return true;
			}
		}
		return false;
	}

	private void initView() throws Exception {

		if (!TextUtils.isEmpty(recordTime.getContent())) {
			((EditText) findViewById(R.id.title)).setText(recordTime.getContent());
			((EditText) findViewById(R.id.title)).setSelection(recordTime.getContent().length());
		}
		ok = (Button) findViewById(R.id.ok);
		delete = (Button) findViewById(R.id.delete);

		((TextView) findViewById(R.id.state)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.file_view)).setVisibility(View.VISIBLE);
		// VOICE and FILE records show a delete button that asks RecordTimeService to remove the
		// whole record; other types keep delete hidden and set no file_bg icon.
		switch (recordTime.getType()) {
			case VOICE:
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						RecordTimeService.getInstance(RecordTimeFileUpdateActivity.this, RecordTimeFileUpdateActivity.this).remove(recordTime);
					}
				});
				((ImageView) findViewById(R.id.file_bg)).setBackgroundResource(R.drawable.voice);
				((TextView) findViewById(R.id.name)).setText(getResources().getString(R.string.file_voice));
				((TextView) findViewById(R.id.size)).setText(timeFile.getVoiceLength() + "秒");
				break;
			case FILE:
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						RecordTimeService.getInstance(RecordTimeFileUpdateActivity.this, RecordTimeFileUpdateActivity.this).remove(recordTime);
					}
				});
				((TextView) findViewById(R.id.name)).setText(timeFile.getFileName());
				((ImageView) findViewById(R.id.file_bg)).setBackgroundResource(R.drawable.expand_chat_ways_file);
				((TextView) findViewById(R.id.size)).setText(FileUtils.FormetFileSize(timeFile.getFileSize()));
				break;
		default:
			((TextView) findViewById(R.id.name)).setText(timeFile.getFileName());
			((TextView) findViewById(R.id.size)).setText(FileUtils.FormetFileSize(timeFile.getFileSize()));
			break;
		}

		setView();
	}

	private void setView() {

		// The first branch is for a valid local copy, which can always be opened; the else branch
		// decides between offering a download and reporting the upload state.
		if (validLocalFile()) {
			// A file id with the uploaded flag takes priority over any session status; when
			// neither condition holds, the state text keeps its layout default.
			if (timeFile.getFileId() != null && timeFile.getFileUploaded()) {
				((TextView) findViewById(R.id.state)).setText("文件已保存至云端");
			} else if (timeFile.getUploadSessionId() != null && timeFile.getStatuse() != null) {
				switch (timeFile.getStatuse()) {
				case sending:
					((TextView) findViewById(R.id.state)).setText("文件正在上传");
					break;
				case finish:
					((TextView) findViewById(R.id.state)).setText("文件已保存至云端");
					break;
				case error:
					((TextView) findViewById(R.id.state)).setText("文件上传失败");
					break;
				default:
					break;
				}
			}
			if (recordTime.getType() == RecordTimeType.VOICE) {
				ok.setText("播放录音");
			} else {
				ok.setText("查看附件");
			}
			ok.setVisibility(View.VISIBLE);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OpenFileUtil.openFile(RecordTimeFileUpdateActivity.this, new File(timeFile.getFilePath()));

				}
			});
		} else {
			if (timeFile.getFileId() != null && timeFile.getFileUploaded()) {
				// A download is offered when there is no download session or status, or when the
				// status is finish but the local copy failed validLocalFile, for example after the
				// file was deleted.
				if (timeFile.getDownLoadSessionId() == null || timeFile.getStatuse() == null || timeFile.getStatuse() == RecordFileStatuse.finish) {
					((TextView) findViewById(R.id.state)).setText("本地没有该文件");
					ok.setText("下载附件");
					ok.setVisibility(View.VISIBLE);
					ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (timeFile.getFileId() != null ) {
								downLoadFile();
							}
						}
					});
				} else {
					// While a download is sending or has failed, only the text changes; the ok
					// button keeps its layout visibility and no click action is attached.
					switch (timeFile.getStatuse()) {
						case sending:
							((TextView) findViewById(R.id.state)).setText("文件正在下载");
							break;
						case error:
							((TextView) findViewById(R.id.state)).setText("文件下载失败");
							break;
						default:
							break;
					}
				}
			} else {
				((TextView) findViewById(R.id.state)).setText("该文件未上传");
				// Without an uploaded server copy there is nothing to download or open, so the
				// button is hidden.
				ok.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Asks for confirmation first. The sure button dismisses the dialog, starts downLoad and hides
	 * ok so the same download cannot start twice; cancel only dismisses.
	 */
	public void downLoadFile() {
		
		final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("文件下载提示");
        dialogView.getTextTitle().setText("本地没有该文件，是否下载");
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				downLoad();
				ok.setVisibility(View.GONE);
			}
		});
        dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
	}
	

	private void downLoad() {
		try {
			((TextView) findViewById(R.id.state)).setText("文件正在下载");
			// The target path, the sending status and a fresh session id are stored on timeFile
			// and persisted before the download starts. A reopened screen then reaches setView's
			// sending branch instead of offering the download again.
			File file = FileUtils.getUniqueFilename(application.getFileService().creatImRecordTime(timeFile.getFileName()));
			timeFile.setFilePath(file.getAbsolutePath());
			timeFile.setStatuse(RecordFileStatuse.sending);
			UUID downloadSeesinId = UUID.randomUUID();
			timeFile.setDownLoadSessionId(downloadSeesinId.toString());
			application.getEntityManager().update(timeFile);
			// The UUID passed here is the same one stored on timeFile as its download session id.
			RecordTimeService.getInstance(this).downloadFile(timeFile.getId(), timeFile.getFileId(), timeFile.getFilePath(), downloadSeesinId);
			TimeFileDownloadJobExecutor downloadJobExecutor = (TimeFileDownloadJobExecutor) application.getJobManager().getJobExecutor("RECORDTIME_DOWNLOAD");
			// The wrapped listener is kept in a field so onDestroy can remove it from the
			// executor.
			doanloadListener = UIListenerWrapper.wrap(FileDownloadListener.class, this);
			downloadJobExecutor.addFileDownloadListener(doanloadListener);
		} catch (Exception e) {
			// Failures are only logged, and the state text already reads as downloading.
			Logger.e(e.getMessage(), e);
		}
	}

	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.record_time_file_update));

		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);

		// The header save button is shown only while the title is non-empty. Each edit attaches a
		// new click listener, which reads the field's current text when clicked.
		final EditText title = (EditText) findViewById(R.id.title);
		title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(title.getText().toString())) {
					TextView ok = (TextView) findViewById(R.id.syrenia_topview_btnOk);
					ok.setText("保存修改");
					ok.setVisibility(View.VISIBLE);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							updateTitle(title.getText().toString());
						}
					});
				} else {
					((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Sends id, content and remind, and adds REMIND_TIME only when remind is on and a time is set.
	 * On success the same fields are written to the local row matched by RECORD_ID, RESULT_OK is
	 * set and the screen closes. A success flag of false or a transport failure only shows a
	 * toast.
	 */
	private void updateTitle(final String title) {
		JSONObject parms = new JSONObject();
		JsonUtil.setString(parms, "id", String.valueOf(recordTime.getRecordId()));
		JsonUtil.setString(parms, "content", title);

		JsonUtil.setBoolean(parms, "remind", recordTime.getRemind());
		if (recordTime.getRemind() && recordTime.getRemindTime() != null) {
			JsonUtil.setString(parms, "REMIND_TIME", DateUtil.dateToString(recordTime.getRemindTime()));
		}

		Invoke invoke = new Invoke(this);
		invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.updateFreeTips, parms, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(final JSONObject ret) {
				try {
					// getBoolean throws when the key is missing; that case falls to the catch and
					// is only logged.
					boolean success = ret.getBoolean("success");
					if (success) {
						Toast.makeText(RecordTimeFileUpdateActivity.this, getResources().getString(R.string.title_update_success), Toast.LENGTH_SHORT).show();
						complete = true;
						recordTime.setContent(title);
						ContentValues values = new ContentValues();
						values.put("CONTENT", title);
						values.put("REMIND", recordTime.getRemind());
						if (recordTime.getRemind() && recordTime.getRemindTime() != null) {
							values.put("REMIND_TIME", DateUtil.dateToString(recordTime.getRemindTime()));
						}
						// The local row is updated by RECORD_ID, so every stored row with that id
						// gets the new content.
						application.getEntityManager().update(RecordTime.class, values, QueryWhereUtil.toWhereClause("RECORD_ID"), new Object[]{recordTime.getRecordId()});
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(RecordTimeFileUpdateActivity.this, getResources().getString(R.string.title_update_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(final Throwable e) {
				Toast.makeText(RecordTimeFileUpdateActivity.this, getResources().getString(R.string.title_update_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		// Other keys, and back before a successful save, fall through to the default handling
		// without setting a result.
		if (complete && keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, evt);
	}
	
	/**
	 * Download events for other files are ignored; the check compares the incoming id string with
	 * timeFile.getId().toString().
	 */
	@Override
	public void fileDownloadFinish(final String id, final String filePath) {
		// On a match the ok button is switched to open the downloaded file at timeFile's path.
		if (timeFile.getId().toString().equals(id)) {
			ok.setVisibility(View.VISIBLE);
			ok.setText("查看文件");
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OpenFileUtil.openFile(RecordTimeFileUpdateActivity.this, new File(timeFile.getFilePath()));

				}
			});
			((TextView) findViewById(R.id.state)).setText("文件下载完成");
		}
	}

	@Override
	public void fileDownloadError(final String id) {
		if (timeFile.getId().toString().equals(id)) {
			ok.setVisibility(View.GONE);
			((TextView) findViewById(R.id.state)).setText("文件下载失败");
		}
	}

	/**
	 * Upload completion from the RECORD_FILE_UPLOAD executor; ids are compared as long values, so
	 * different Long instances with equal values still match.
	 */
	@Override
	public void finish(final Long id) {
		if (timeFile.getId().longValue() == id.longValue()) {
			ok.setVisibility(View.VISIBLE);
			ok.setText("查看文件");
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OpenFileUtil.openFile(RecordTimeFileUpdateActivity.this, new File(timeFile.getFilePath()));

				}
			});
			((TextView) findViewById(R.id.state)).setText("文件上传完成");
		}
		
	}

	/**
	 * Upload failure hides the ok button and shows the failure text; null ids are ignored before
	 * the comparison.
	 */
	@Override
	public void fial(final Long id) {
		if (id != null && id.longValue() == timeFile.getId().longValue()) {
			ok.setVisibility(View.GONE);
			((TextView) findViewById(R.id.state)).setText("文件上传失败");
		}
	}
}
