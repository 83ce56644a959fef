/*
 * Records a voice clip with one start/stop button, then lets the user send it as a file message. A
 * tap on recordBtn1 either starts a recording or ends one. Starting creates a new .amr file and
 * begins SoundMeter recording, a per-second clock (mPollTask) and a volume meter redraw loop.
 * Ending a recording under one second stops it and resets the UI. Otherwise mSend stops it and,
 * 500 ms later, setFileView swaps the record panel for a file panel whose button calls
 * uploadVoice. uploadVoice may ask for a handle user, then sendSignMsg sends the file with intent
 * extras as attributes and closes the activity.
 */
package com.eltetec.chat.ctchat;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.SoundMeter;
import com.eltetec.chat.SoundPoolUtil;
import com.eltetec.chat.ctchat.ctmodel.CtExecutes;
import com.eltetec.chat.ctchat.ctmodel.HandleUser;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class CtFunctionVoiceActivity extends BaseActivity {

	private LinearLayout topLinView;
	private RelativeLayout bottomRelView;
	private RelativeLayout relaTxt;
	private TextView btnTxt;		//录音按钮文字
	private SoundMeter mSensor;		//声音计数器
	private ImageView recordBtn1;
	private ImageView recordBtn2;
	private ImageView recordBtn3;
	private LinearLayout mVUMeterLayout;	//音量、声波
	/**
	 * Peak bar index of the volume meter; it follows a rise at once and falls back one bar per
	 * redraw.
	 */
	private int mPreviousVUMax;
	/**
	 * Set by stop() so that the pending mUpdateVUMetur stops redrawing the meter.
	 */
	private boolean mStopUiUpdate;	//是否停止刷新界面
	private Handler mHandler = new Handler();	//异步
	private TextView topLinTxtTime;

	private long startVoiceT;	//开始录音
	private long endVoiceT;		//录音结束
	/**
	 * True between a start tap and the next stop tap; the record button reads it to decide which
	 * of the two a tap is.
	 */
	private boolean loadingVoice = false;
	/**
	 * Current .amr recording; null before the first recording and after finishRecord, and the back
	 * key uses its existence to decide whether to ask before leaving.
	 */
	private File voiceFile;

	//打开页面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ctfunction_voice);
		initTopView(getIntent().getStringExtra("title"));
		// initRecordView assigns bottomRelView, so it must run before the lines below use it.
		initRecordView();
		
		findViewById(R.id.file_view).setVisibility(View.GONE);
		findViewById(R.id.ok).setVisibility(View.GONE);
		bottomRelView.setVisibility(View.VISIBLE);
		initTopView(getIntent().getStringExtra("title"));
	}

	private void setFileView(){
		try {
			loadingVoice = false;
			// Only a file with content gets the file panel; the size text shows the AMR duration
			// truncated to whole seconds.
			if (voiceFile != null && voiceFile.exists() && voiceFile.length() > 0) {
				((TextView) findViewById(R.id.name)).setText("录音文件");
				((TextView) findViewById(R.id.size)).setText((int) SoundMeter.getAmrDuration(new File(voiceFile.getAbsolutePath()))+"秒");
				findViewById(R.id.file_view).setVisibility(View.VISIBLE);
				findViewById(R.id.ok).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.ok)).setText("下一步");
				// Hiding the record panel means no new recording can start once a file is ready;
				// the next button or back are the only ways on.
				bottomRelView.setVisibility(View.GONE);
				
				((Button)findViewById(R.id.ok)
						).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						uploadVoice();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void uploadVoice() {
		// The intent must carry CT_EXECUTES, and its model string must parse as JSON or nothing is
		// sent.
		final CtExecutes ctExecutes = (CtExecutes) getIntent().getSerializableExtra("CT_EXECUTES");
		// With no handle users the model is sent at once; with some, the user picks one and its id
		// is added as handleUser.
		if (ctExecutes.getHandleUsers()==null||ctExecutes.getHandleUsers().size()==0) {
			try {
				sendSignMsg(JsonUtil.toJsonObject(
						"model", new JSONObject(ctExecutes.getModelStr())).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			CtChoiceHandleUserIdDialog dialog = new CtChoiceHandleUserIdDialog(this,
					ctExecutes.getHandleUsers(),new CtChoiceHandleUserIdDialog.Successback() {
						
						@Override
						public void success(HandleUser handleUser) {
							// A null choice sends nothing and leaves the activity open.
							if (handleUser!=null) {
								try {
									sendSignMsg(JsonUtil.toJsonObject(
											"model", new JSONObject(ctExecutes.getModelStr())
											,"handleUser",handleUser.getId()).toString());
								} catch (Exception e) {
									ToastUtil.showFailToast(CtFunctionVoiceActivity.this);
								}
							}
						}
					});
			dialog.showD();
		}
	}
	
	private void sendSignMsg(String params) throws Exception{
		EltetecApplication app = (EltetecApplication) getApplication();
		
		// Addressed to a PeerId built from the INSTANCE_ID extra and the CtService domain, titled
		// with the title extra.
		Message request = app.getMessageService().getDefaultFileMessage(getIntent().getStringExtra("title"),
				1, 
				new PeerId( getIntent().getStringExtra("INSTANCE_ID"),CtService.getInstance(CtFunctionVoiceActivity.this).getCtDomain() )
				, new File(voiceFile.getAbsolutePath()), "audio/exsyschat");
		// Business type 12 plus attributes 300 (FUNCTION_ID), 302 (FIELD_ID), 301 (the JSON
		// params) and 333 (local file path) travel with the file.
		request.setBusinessType(12);
		request.setStringAttribute(300,getIntent().getStringExtra("FUNCTION_ID"));
		request.setStringAttribute(302,getIntent().getStringExtra("FIELD_ID"));
		request.setStringAttribute(301,params);
		request.setStringAttribute(333, voiceFile.getAbsolutePath());
		app.getMessageService().sendFileMessage(request, voiceFile.getAbsolutePath());
		// The activity finishes straight after sendFileMessage returns.
		finish();
		
	}
	
	//初始化录音组件
	private void initRecordView(){
		//录音
		mSensor = new SoundMeter();
		recordBtn1 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg1);
		recordBtn2 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg2);
		recordBtn3 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg3);
		btnTxt = (TextView) findViewById(R.id.txt);
		 
		relaTxt = (RelativeLayout) findViewById(R.id.rela_txt);
		relaTxt.setVisibility(View.VISIBLE);

		bottomRelView = (RelativeLayout) findViewById(R.id.activity_chat_bottom_record_rel); 

		topLinView = (LinearLayout) findViewById(R.id.activity_chat_top_record_rel);
		((TextView)findViewById(R.id.activity_chat_top_record_txt)).setText("正在录音……");
		((TextView)findViewById(R.id.activity_chat_top_record_txt)).setTextColor( Color.rgb(110,171,255));//自定义颜色
		
		topLinTxtTime = (TextView) findViewById(R.id.activity_chat_top_record_time);
		mVUMeterLayout = (LinearLayout) findViewById(R.id.activity_chat_top_record_pro); //音量、声波
		recordBtn1.setBackgroundResource(R.drawable.record_normal);
		recordBtn1.setVisibility(View.VISIBLE);
		// Idle state: only recordBtn1 is visible, with the start label.
		btnTxt.setText("开始录音");
		
		recordBtn2.setVisibility(View.GONE);
		recordBtn3.setVisibility(View.GONE);
		
		//悬浮组件点击事件
		recordBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Taps do nothing unless FileUtils.isStorageCardRd returns true.
					if (FileUtils.isStorageCardRd(CtFunctionVoiceActivity.this)) {
						((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
						if(loadingVoice){	//结束录音
							loadingVoice = false;
							btnTxt.setText("开始录音");
							endVoiceT = new Date().getTime();
							// Whole seconds, truncated: a 900 ms recording gives 0 and takes the
							// error path, 1500 ms gives 1 and is kept.
							int time = (int) ((endVoiceT-startVoiceT)/1000);
							if(time<1){		//不足1秒错误提示
								// Too short: mSleepTask stops the recorder after 300 ms, an error
								// sound plays, and the recording UI hides after 500 ms; voiceFile
								// still points at that file.
								mHandler.postDelayed(mSleepTask, 300);
								new SoundPoolUtil().play(CtFunctionVoiceActivity.this, R.raw.record_error);
								mHandler.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												topLinView.setVisibility(View.GONE);
												recordBtn2.setVisibility(View.GONE);
												recordBtn3.setVisibility(View.GONE);
												recordBtn1.setBackgroundResource(R.drawable.record_normal);
											}
										}, 500);
							}else{
								// Long enough: mSend stops the recorder after 300 ms and then
								// shows the file panel.
								mHandler.postDelayed(mSend, 300);
							}
						}else{		//开始录音
							loadingVoice = true;
							recordBtn1.setBackgroundResource(R.drawable.record_cancel);
							btnTxt.setText("停止录音");
							topLinView.setVisibility(View.VISIBLE);
							recordBtn2.setVisibility(View.VISIBLE);
							recordBtn3.setVisibility(View.VISIBLE);
							
							topLinView.setBackgroundResource(R.color.chat_bg);
							startVoiceT = new Date().getTime();
							// Each recording gets a new random .amr name from the file service,
							// replacing voiceFile.
							voiceFile = application.getFileService().creatImRecord(UUID.randomUUID().toString() + ".amr");
							start(voiceFile);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	//录音结束后显示录音文件
	private Runnable mSend = new Runnable() { 
		@Override
		public void run() {
			try {
				// stop() cancels the clock and short-recording tasks and stops the recorder; the
				// file check runs 500 ms later.
				stop();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							new SoundPoolUtil().play(CtFunctionVoiceActivity.this, R.raw.record_finish);
							if(voiceFile != null  && voiceFile.exists() && voiceFile.length() > 0){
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

	//启动录音，刷新界面
	private void start(File file) {
		try {
			// Clearing mStopUiUpdate lets the meter loop keep posting; resetting mPreviousVUMax
			// and progress starts peak and clock from zero.
			mStopUiUpdate = false;
			mPreviousVUMax = 0;
			mSensor.start(file,this);
			progress = 0;
			// mPollTask first fires after 10 ms and adds 1 at once, so the clock shows 00:00:01
			// almost immediately, then steps each second.
			mHandler.postDelayed(mPollTask, 10);
			updateVUMeterView();		//刷新音量
			new SoundPoolUtil().play(CtFunctionVoiceActivity.this, R.raw.record_finish);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//停止录音，禁用线程
	private void stop() {
		try {
			progress = 0;
			// Clock and short-recording tasks are removed so neither runs after the stop; the
			// meter loop is halted through mStopUiUpdate instead.
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			if(mSensor!=null)
			mSensor.stop();
			mStopUiUpdate = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//失败后计时线程回收
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	//录音计时，每秒刷新时长
	private Runnable mPollTask = new Runnable() {
		public void run() {
			progress ++;			
			setTime(progress);
			// Re-posts itself every 1000 ms until stop() removes it.
			mHandler.postDelayed(mPollTask, 1000);
		}
	};
	int progress =0;
	//设置当前时间
	private void setTime(int holdTime){
		try {
			// Example: 3725 s gives hour 1, min 2, sec 5, shown as 01:02:05; each part is
			// zero-padded to two digits.
			String hour = String.valueOf(holdTime/60/60);		//时
			String min  = String.valueOf(holdTime/60%60); 		//分
			String sec  = String.valueOf(holdTime%60);		//秒
			
			StringBuffer timeBuffer = new StringBuffer();
			if(hour.length()==1){
				timeBuffer.append("0").append(hour).append(":");
			}else if(hour.length()==2){
				timeBuffer.append(hour).append(":");
			}
			
			if(min.length()==1){
				timeBuffer.append("0").append(min).append(":");
			}else if(min.length()==2){
				timeBuffer.append(min).append(":");
			}
			
			if(sec.length()==1){
				timeBuffer.append("0").append(sec);
			}else if(sec.length()==2){
				timeBuffer.append(sec);
			}
			
			topLinTxtTime.setText(timeBuffer.toString());
		} catch (Exception e) {
		}
	}

	private Runnable mUpdateVUMetur = new Runnable() {
		public void run() {
			// Once stop() sets mStopUiUpdate the loop ends here, since only updateVUMeterView
			// re-posts this task.
			if (!mStopUiUpdate) {
				updateVUMeterView();
			}
		}
	};

	/** 更新音量显示 */
	private void updateVUMeterView() {
		try {
			boolean[] showVUArray = new boolean[11];
			// Amplitude is scaled to 11 bars: 16384 gives 5, lighting bars 0 to 5; results of 11
			// or more are capped at 10, and bar 0 is lit even at silence.
			int vuSize = mSensor.getMediaRecorder().getMaxAmplitude() * 11 / 32768;
			if (vuSize >= 11) {
				vuSize = 10;
			}
			// The peak bar jumps up to a louder level but drops one step per redraw, so after a
			// burst it sinks over several 130 ms frames.
			if (vuSize >= mPreviousVUMax) {
				mPreviousVUMax = vuSize;
			} else if (mPreviousVUMax > 0) {
				mPreviousVUMax --;
			}
			for (int i = 0; i < 11; i ++) {
				if (i <= vuSize) {
					showVUArray[i] = true;
				} else if (i == mPreviousVUMax) {
					showVUArray[i] = true;
				} else {
					showVUArray[i] = false;
				}
			}
			// Posting before the views are rebuilt keeps the 130 ms loop alive even if the rebuild
			// below throws.
			mHandler.postDelayed(mUpdateVUMetur, 130);
			// All 11 bars are rebuilt each frame; unlit bars are empty ImageViews that keep their
			// slot.
			mVUMeterLayout.removeAllViews();
			for (boolean show : showVUArray) {
				ImageView imageView = new ImageView(this);
				if (show) {
					imageView.setImageResource(R.drawable.record_progress_cancel);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PxUtil.dip2px(this,15),PxUtil.dip2px(this, 7));//宽和高  
	            lp.setMargins(4, 0, 4, 0);
	            imageView.setLayoutParams(lp); 
				mVUMeterLayout.addView(imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//手机点击返回监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An existing recording file brings up a confirm dialog; otherwise the activity is
			// left at once.
			if(voiceFile!=null&&voiceFile.exists()){
				close();
			}else{
				finishRecord();
			}
			return true;
		}
		// Other key events are passed on.
		return super.onKeyDown(keyCode, event);
	}
	
	public void close(){
		final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否放弃此录音?");
		dialogView.setCancelable(false);
		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialogView!=null&&dialogView.isShowing()) {
					dialogView.dismiss();
				}
				// Confirming clears the recording state and finishes the activity; the cancel
				// button only closes the dialog.
				finishRecord();
			}
		});
		dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});
	}

	/**
	 * Clears the recording state and stops the recorder; finally makes sure finish() runs even if
	 * that throws.
	 */
	private void finishRecord(){
		try {
			loadingVoice = false; 
			voiceFile = null;
			startVoiceT = 0l;
			endVoiceT = 0l;
			stop();
		} catch (Exception e) {
		}finally{
			finish();
		}
	}
}
