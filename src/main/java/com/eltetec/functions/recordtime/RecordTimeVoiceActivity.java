/*
 * Records one voice note as an AMR file and submits it as a record-time entry. onCreate builds the
 * views and then calls setFileView, which on its first call taps the record button by itself after
 * 500 ms. That button toggles between startRecord and a stop path; the stop path drops takes under
 * one second or hands off to mSend, which stores the take as the single entry of recordTime's file
 * list and redraws. While recording, mPollTask and mUpdateVUMetur share mHandler to tick the
 * elapsed-time label and the level meter. Saving posts the entry to the server, persists the
 * returned record and queues the local file for upload through RecordTimeService.
 */
package com.eltetec.functions.recordtime;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.chat.SoundMeter;
import com.eltetec.chat.SoundPoolUtil;
import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.res.R;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RecordTimeVoiceActivity
 * @Description: 记时语音录音页面
 */
public class RecordTimeVoiceActivity extends BaseActivity {

	/**
	 * Holds the draft only: its file list is null or holds the one take, and setFileView and
	 * onKeyDown treat size 1 as "a take is ready".
	 */
	private RecordTime recordTime = new RecordTime();

	/** 录音的处理 **/
	private ImageView recordBtn1;
	private ImageView recordBtn2;
	private ImageView recordBtn3;
	private TextView btnTxt;
	private TextView topLinTxtTime;
	private RelativeLayout relaTxt;
	private RelativeLayout bottomRelView;
	private LinearLayout topLinView;
	/**
	 * One main-thread handler carries every delayed task here (auto-start, timer, meter, send,
	 * sleep), so onDestroy can drop them all at once.
	 */
	private Handler mHandler = new Handler();
	private int flag = 1;
	private LinearLayout mVUMeterLayout;
	/**
	 * True from startRecord until the next tap on recordBtn1; decides whether that tap starts or
	 * stops recording.
	 */
	private boolean loadingVoice = false;

	/**
	 * Wall-clock milliseconds at start and stop, used only to drop takes shorter than one second.
	 */
	private long startVoiceT, endVoiceT;
	private File voiceFile;

	private boolean isFirstStart = true;

	private SoundMeter mSensor;
	/**
	 * Set by stop so the self-rescheduling meter task stops redrawing; cleared again by start.
	 */
	private boolean mStopUiUpdate;
	/**
	 * Peak-hold bar index for the meter, 0..10, falling one step per redraw.
	 */
	private int mPreviousVUMax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_time_voice);
		initTopView();
		initRecordView();
		setFileView();
	}

	@Override
	protected void onDestroy() {
		// Stopping the sound meter here ends a take left running when the screen goes away;
		// removing all callbacks afterwards keeps pending auto-start, send or meter tasks from
		// touching views after destroy.
		stop();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * @Method: setFileView
	 * @Description: 设置录音的文件view
	 */
	private void setFileView() {
		try {
			loadingVoice = false;
			// Exactly one file means a finished take: the page switches to the "done, awaiting
			// upload" state with a save button and a re-record button, and hides the record
			// controls.
			if (recordTime.getFileList() != null && recordTime.getFileList().size() == 1) {
				((TextView) findViewById(R.id.syrenia_topview_title)).setText("录音完成，待上传");
				((LinearLayout) findViewById(R.id.title_view)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("保存");
				RecordTimeFile f = (RecordTimeFile) recordTime.getFileList().get(0);
				((TextView) findViewById(R.id.name)).setText("录音文件");
				((TextView) findViewById(R.id.size)).setText((int) SoundMeter.getAmrDuration(new File(f.getFilePath())) + "秒");
				((LinearLayout) findViewById(R.id.file_view)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.ok)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.ok)).setText("重新录音");
				bottomRelView.setVisibility(View.GONE);
				((Button) findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing the list and redrawing returns to the record controls;
						// isFirstStart is already false here, so recording does not start again by
						// itself.
						recordTime.setFileList(null);
						setFileView();
						((LinearLayout) findViewById(R.id.title_view)).setVisibility(View.GONE);
					}
				});
			} else {
				((LinearLayout) findViewById(R.id.file_view)).setVisibility(View.GONE);
				((Button) findViewById(R.id.ok)).setVisibility(View.GONE);
				bottomRelView.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.record_time_voice));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the first pass starts recording on its own, 500 ms later, by simulating a tap so
		// the same toggle logic and storage check apply.
		if (isFirstStart) {
			isFirstStart = false;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					recordBtn1.performClick();
				}
			}, 500);

		}
	}

	/**
	 * @Method: uploadFile
	 * @Description: 上传文件
	 */
	private void uploadFile() {
		// Nothing to send until a take exists.
		if (recordTime.getFileList() == null || recordTime.getFileList().size() == 0) {
			return;
		}
		JSONObject parms = new JSONObject();
		try {
			// The note text is optional and is sent as content only when non-empty.
			if (!TextUtils.isEmpty(((EditText) findViewById(R.id.title)).getText().toString())) {
				parms.put("content", ((EditText) findViewById(R.id.title)).getText().toString());
			}

			parms.put("type", RecordTimeType.VOICE.toString());
			// Only the first file's metadata goes to the server here; the audio itself is sent
			// later through RecordTimeService.
			RecordTimeFile f = (RecordTimeFile) recordTime.getFileList().get(0);
			JSONObject jObject = new JSONObject();
			jObject.put("fileName", f.getFileName());
			jObject.put("fileSize", f.getFileSize());
			jObject.put("voiceLength", f.getVoiceLength());
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jObject);
			parms.put("files", jsonArray);
			Invoke invoke = new Invoke(RecordTimeVoiceActivity.this);
			invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.addFreeTips, parms, new SuccessCallback<JSONObject>() {

				@Override
				public void onResult(JSONObject ret) {
					try {
						boolean success = ret.getBoolean("success");
						if (success) {
							Toast.makeText(RecordTimeVoiceActivity.this, getResources().getString(R.string.handler_success), Toast.LENGTH_SHORT).show();
							// This local shadows the field, so the local file path below must be
							// read through RecordTimeVoiceActivity.this.recordTime, the draft that
							// still knows where the take was saved.
							RecordTime recordTime = JsonUtil.getItemRecord(ret.getJSONObject("messages"));
							// The server's record is persisted first so the file row can carry its
							// record id; the file then gets a fresh upload session id and sending
							// status before it is persisted and queued.
							application.getEntityManager().persist(recordTime);
							RecordTimeFile f = (RecordTimeFile) recordTime.getFileList().get(0);
							f.setRecordId(recordTime.getRecordId());
							f.setFilePath(((RecordTimeFile) RecordTimeVoiceActivity.this.recordTime.getFileList().get(0)).getFilePath());
							f.setUploadSessionId(UUID.randomUUID().toString());
							f.setStatuse(RecordFileStatuse.sending);
							application.getEntityManager().persist(f);

							RecordTimeService.getInstance(RecordTimeVoiceActivity.this).uploadFile(f);
							// RESULT_OK tells the caller a record was added.
							RecordTimeVoiceActivity.this.setResult(RESULT_OK);
							RecordTimeVoiceActivity.this.finish();
						} else {
							Toast.makeText(RecordTimeVoiceActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new FailureCallback() {

				@Override
				public void onFailure(Throwable e) {
					Toast.makeText(RecordTimeVoiceActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Method: initRecordView
	 * @Description: 初始化录音的view
	 */
	private void initRecordView() {
		mSensor = new SoundMeter();
		recordBtn1 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg1);
		recordBtn2 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg2);
		recordBtn3 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg3);
		btnTxt = (TextView) findViewById(R.id.txt);
		relaTxt = (RelativeLayout) findViewById(R.id.rela_txt);
		relaTxt.setVisibility(View.VISIBLE);
		bottomRelView = ((RelativeLayout) findViewById(R.id.activity_chat_bottom_record_rel));
		topLinView = ((LinearLayout) findViewById(R.id.activity_chat_top_record_rel));
		((TextView) findViewById(R.id.activity_chat_top_record_txt)).setText("正在录音……");
		((TextView) findViewById(R.id.activity_chat_top_record_txt)).setTextColor(Color.rgb(110, 171, 255));
		topLinTxtTime = (TextView) findViewById(R.id.activity_chat_top_record_time);
		mVUMeterLayout = (LinearLayout) findViewById(R.id.activity_chat_top_record_pro);
		recordBtn1.setBackgroundResource(R.drawable.record_normal);
		recordBtn1.setVisibility(View.VISIBLE);
		btnTxt.setText("开始录音");
		recordBtn2.setVisibility(View.GONE);
		recordBtn3.setVisibility(View.GONE);
		recordBtn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Taps do nothing unless this storage check passes; the save button stays
					// hidden from here until a take is stored.
					if (FileUtils.isStorageCardRd(RecordTimeVoiceActivity.this)) {
						((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
						if (loadingVoice) {
							loadingVoice = false;
							btnTxt.setText("开始录音");
							endVoiceT = new Date().getTime();
							flag = 1;
							// Whole seconds, truncated: a 1800 ms take gives 0 and is dropped, a
							// 2500 ms take gives 1 and is kept.
							int length = (int) ((endVoiceT - startVoiceT) / 1000);
							if (length < 1) {
								// Short take: the meter is stopped after 300 ms, an error tone
								// plays, and the recording UI is reset after 500 ms; the file list
								// is left as it was.
								mHandler.postDelayed(mSleepTask, 300);
								new SoundPoolUtil().play(RecordTimeVoiceActivity.this, R.raw.record_error);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										topLinView.setVisibility(View.GONE);
										recordBtn2.setVisibility(View.GONE);
										recordBtn3.setVisibility(View.GONE);
										recordBtn1.setBackgroundResource(R.drawable.record_normal);
									}
								}, 500);
							} else {
								// mSend stops recording after 300 ms and builds the file entry 500
								// ms after that.
								mHandler.postDelayed(mSend, 300);
							}
						} else {
							startRecord();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 开始 **/
	private void startRecord() {
		try {
			// Set first so the next tap on recordBtn1 takes the stop path even if file creation or
			// start below fails.
			loadingVoice = true;
			recordBtn1.setBackgroundResource(R.drawable.record_cancel);
			btnTxt.setText("停止录音");
			topLinView.setVisibility(View.VISIBLE);
			recordBtn2.setVisibility(View.VISIBLE);
			recordBtn3.setVisibility(View.VISIBLE);
			topLinView.setBackgroundResource(R.color.chat_bg);
			startVoiceT = new Date().getTime();
			// A random UUID name gives each take its own .amr file.
			voiceFile = application.getFileService().creatImRecord(UUID.randomUUID().toString() + ".amr");
			start(voiceFile);
		} catch (Exception e) {
		}
	}

	/**
	 * @param f
	 * @Method: start
	 * @Description: 启动
	 */
	private void start(File f) {
		try {
			mStopUiUpdate = false;
			mPreviousVUMax = 0;
			// Meter and timer state are reset around this call; the timer's first tick comes 10 ms
			// later, so the label shows 00:00:01 almost at once and then advances each second.
			mSensor.start(f, RecordTimeVoiceActivity.this);
			progress = 0;
			mHandler.postDelayed(mPollTask, 10);
			updateVUMeterView();
			new SoundPoolUtil().play(RecordTimeVoiceActivity.this, R.raw.record_finish);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Method: stop
	 * @Description: 停止
	 */
	private void stop() {
		try {
			// Cancels the timer and sleep tasks directly; the meter task is halted only by
			// mStopUiUpdate, which it checks before redrawing.
			progress = 0;
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			if (mSensor != null) {
				mSensor.stop();
			}
			mStopUiUpdate = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 发送 **/
	private Runnable mSend = new Runnable() {

		@Override
		public void run() {
			try {
				stop();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							new SoundPoolUtil().play(RecordTimeVoiceActivity.this, R.raw.record_finish);
							if (voiceFile != null) {
								RecordTimeFile f = new RecordTimeFile();
								f.setFileName(voiceFile.getName());
								f.setFileSize(voiceFile.length());
								f.setFilePath(voiceFile.getAbsolutePath());
								f.setFileUploaded(false);
								f.setVoiceLength((long) SoundMeter.getAmrDuration(voiceFile));
								ArrayList<RecordTimeFile> flist = new ArrayList<RecordTimeFile>();
								flist.add(f);
								// The list is replaced, not appended to, so re-recording always
								// leaves exactly one take and setFileView shows the done state.
								recordTime.setFileList(null);
								recordTime.setFileList(flist);
								setFileView();
								topLinView.setVisibility(View.GONE);
								recordBtn2.setVisibility(View.GONE);
								recordBtn3.setVisibility(View.GONE);
								recordBtn1.setBackgroundResource(R.drawable.record_normal);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Elapsed seconds for the label, reset by start and stop.
	 */
	int progress = 0;
	private Runnable mPollTask = new Runnable() {

		@Override
		public void run() {
			progress += 1;
			setTime(progress);
			// Reschedules itself every second until stop removes it.
			mHandler.postDelayed(mPollTask, 1000);
		}
	};

	/**
	 * @param time
	 * @Method: setTime
	 * @Description: 设置时间
	 */
	private void setTime(int time) {
		try {
			// Splits seconds into hours, minutes and seconds and pads one-digit parts with a zero:
			// 3725 gives 1, 2, 5 and shows "01:02:05".
			String h = String.valueOf(time / 60 / 60);
			String m = String.valueOf(time / 60 % 60);
			String s = String.valueOf(time % 60);
			StringBuffer sb = new StringBuffer();
			if (h.length() == 1) {
				sb.append("0").append(h).append(":");
			} else if (h.length() == 2) {
				sb.append(h).append(":");
			}
			if (m.length() == 1) {
				sb.append("0").append(m).append(":");
			} else if (m.length() == 2) {
				sb.append(m).append(":");
			}
			if (s.length() == 1) {
				sb.append("0").append(s);
			} else if (s.length() == 2) {
				sb.append(s);
			}
			topLinTxtTime.setText(sb.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Delayed stop, used for takes too short to keep.
	 */
	private Runnable mSleepTask = new Runnable() {

		@Override
		public void run() {
			stop();
		}
	};

	private Runnable mUpdateVUMetur = new Runnable() {

		@Override
		public void run() {
			if (!mStopUiUpdate) {
				updateVUMeterView();
			}
		}
	};

	private void updateVUMeterView() {
		try {
			boolean[] showVUArray = new boolean[11];
			// The maximum amplitude, at most 32767, is scaled to a bar index 0..10: an amplitude
			// of 16384 gives 16384*11/32768 = 5.
			int iValue = mSensor.getMediaRecorder().getMaxAmplitude() * 11 / 32768;
			if (iValue >= 11) {
				iValue = 10;
			}
			// Peak hold: the marker jumps up to a louder level and otherwise falls by one bar per
			// redraw.
			if (iValue >= mPreviousVUMax) {
				mPreviousVUMax = iValue;
			} else if (mPreviousVUMax > 0) {
				mPreviousVUMax--;
			}
			// Bars up to the current level are lit, plus the single peak bar; with a level of 3
			// and a peak that has fallen to 5, bars 0 to 3 and 5 are lit.
			for (int i = 0; i < 11; ++i) {
				if (i <= iValue) {
					showVUArray[i] = true;
				} else if (i == mPreviousVUMax) {
					showVUArray[i] = true;
				} else {
					showVUArray[i] = false;
				}
			}

			// Schedules the next redraw in about 130 ms; mUpdateVUMetur skips it once
			// mStopUiUpdate is set, which ends the loop.
			mHandler.postDelayed(mUpdateVUMetur, 130);
			// The 11 bars are rebuilt from scratch on each redraw, lit ones with the progress
			// drawable and unlit ones empty, each 15 by 7 dp.
			mVUMeterLayout.removeAllViews();
			for (boolean showState : showVUArray) {
				ImageView vumeterItem = new ImageView(this);
				if (showState) {
					vumeterItem.setImageResource(R.drawable.record_progress_cancel);
				}
				LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(PxUtil.dip2px(this, 15), PxUtil.dip2px(this, 7));
				childParams.setMargins(4, 0, 4, 0);
				vumeterItem.setLayoutParams(childParams);
				mVUMeterLayout.addView(vumeterItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Method: initTopView
	 * @Description: 初始化顶部
	 */
	private void initTopView() {
		// Save triggers uploadFile; the back image leaves without saving.
		initTopView(getResources().getString(R.string.record_time_voice), getResources().getString(R.string.save), new OnClickListener() {

			@Override
			public void onClick(View view) {
				uploadFile();
			}
		});
		findViewById(R.id.syrenia_topview_backimg).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finishRecord();
			}
		});
		((EditText) findViewById(R.id.title)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only warns at 800 characters; the text is not cut.
				if (s.toString().length() >= 800) {
					ToastUtil.showToast(RecordTimeVoiceActivity.this, "最多输入800个字符");
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With a finished take, Back asks for confirmation first and consumes the key; without
			// one it leaves straight away.
			if (recordTime.getFileList() != null && recordTime.getFileList().size() == 1) {
				close();
				return true;
			} else {
				finishRecord();
			}
		}
		// The key is still passed to the superclass, so the default Back handling also runs after
		// finishRecord.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Method: close
	 * @Description: 关闭对话框
	 */
	public void close() {
		// Confirm discards the take and closes the page; cancel only dismisses the dialog and
		// keeps the take.
		final CustomDialog dialogView = new CustomDialog(RecordTimeVoiceActivity.this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否放弃此录音?");
		dialogView.setCancelable(false);
		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				finishRecord();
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
	 * @Method: finishRecord
	 * @Description: 结束录音
	 */
	private void finishRecord() {
		try {
			// Clears recording state and stops the meter; finish runs in finally, so the page
			// closes even if stopping throws.
			loadingVoice = false;
			voiceFile = null;
			startVoiceT = 0;
			endVoiceT = 0;
			stop();
		} catch (Exception e) {
		} finally {
			finish();
		}
	}
}
