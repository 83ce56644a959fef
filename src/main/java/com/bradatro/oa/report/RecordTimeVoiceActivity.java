/*
 * Records one voice clip to an AMR file, shows it as pending, and uploads its metadata before
 * passing the file itself to the messaging file-transfer path. A single tap button toggles between
 * starting and stopping. The shared flag loadingVoice decides which branch runs, and the size of
 * recordTime's file list decides whether setFileView shows the record controls or the upload view.
 * While recording, mPollTask ticks the elapsed-seconds label and mUpdateVUMetur redraws the level
 * meter, both on mHandler, and stop() halts the recorder and the timer. A valid stop tap waits 300
 * ms and then 500 ms more before the clip is measured and stored, so the recorder is already
 * stopped when the file's length and duration are read.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.RecordTimeType;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.RecordTimeService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.improvider.SoundMeter;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.RecordTime;
import com.bradatro.oa.provider.RecordTimeFile;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.PxUtil;
import com.bradatro.oa.util.SoundPoolUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordTimeVoiceActivity extends BaseActivity implements IOaInterface {

    /**
     * Holds the draft record. Its file list is null in record mode or a single clip in upload
     * mode, and exactly one file is the only size that setFileView and onKeyDown treat as a
     * finished recording.
     */
    private RecordTime recordTime = new RecordTime();
    private SoundMeter mSensor;
    private Handler mHandler = new Handler();
    /**
     * Set by stop() and cleared by start(). mUpdateVUMetur checks it, so the meter loop ends on
     * its next tick even though stop() does not remove that task from the handler.
     */
    private boolean mStopUiUpdate;
    private ImageView recordBtn1, recordBtn2, recordBtn3;
    private TextView btnTxt;
    private RelativeLayout bottomRelView;
    private LinearLayout topLinView;
    private TextView topLinTxtTime;
    private LinearLayout mVUMeterLayout;
    /**
     * The clip being recorded, created with a random UUID name on each start. mSend reads it after
     * stopping, and finishRecord clears it.
     */
    private File voiceFile;
    private RelativeLayout relaTxt;
    /**
     * Wall-clock milliseconds taken at the start and stop taps. They are used only to reject clips
     * shorter than one whole second.
     */
    private long startVoiceT, endVoiceT;
    private int flag = 1;
    /**
     * True while the recorder is running. The record button's click handler flips it to choose
     * between the start and stop branches.
     */
    private boolean loadingVoice = false;
    /**
     * Peak-hold segment index for the level meter. It jumps up to a new level at once and falls
     * back one segment per redraw.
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
        // Stops the recorder and timer first, then clears every pending callback on mHandler. That
        // includes the meter loop and the delayed mSend and UI runnables, so none of them touches
        // views after the activity is gone.
        stop();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setFileView() {
        // Resetting loadingVoice here means that returning to record mode, for example through the
        // re-record button, starts with the button in its idle start state.
        try{   loadingVoice = false;
            // Exactly one file means a finished clip is waiting for upload. The header then shows
            // the re-record button, the clip's duration in whole seconds is read from the AMR
            // file, and the record controls are hidden in favour of the OK button.
            if (recordTime.getFileList() != null && recordTime.getFileList().size() == 1) {
                ((TextView) findViewById(R.id.syrenia_topview_title)).setText("录音完成，待上传");
                ((LinearLayout) findViewById(R.id.title_view)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("重新录音");
                RecordTimeFile f = recordTime.getFileList().get(0);
                ((TextView) findViewById(R.id.name)).setText("录音文件");
                ((TextView) findViewById(R.id.size)).setText((int) SoundMeter.getAmrDuration(new File(f.getFilePath())) + "秒");
                ((LinearLayout) findViewById(R.id.file_view)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.ok)).setVisibility(View.VISIBLE);
                bottomRelView.setVisibility(View.GONE);
                ((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadFile();
                    }
                });
            } else {
                ((LinearLayout) findViewById(R.id.file_view)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.ok)).setVisibility(View.GONE);
                // Any other size, including null after re-record, returns to record mode. The file
                // view and OK button are hidden, the record controls are shown and the default
                // title is restored.
                bottomRelView.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.record_time_voice));
            }
        }catch (Exception e){ e.printStackTrace(); }
    }


    /**
     * Does nothing without a clip. Builds a request such as {"content": title text if present,
     * "type": VOICE, "files": [{"fileName", "fileSize", "voiceLength"}]} from the first file, and
     * only this metadata goes through uploadTxt. The audio is sent afterwards as a file message.
     */
    private void uploadFile() {
        if (recordTime.getFileList() == null || recordTime.getFileList().size() == 0) {
            return;
        }
        JSONObject parms = new JSONObject();
        try {
            if (!TextUtils.isEmpty(((EditText) findViewById(R.id.title)).getText().toString())) {
                parms.put("content", ((EditText) findViewById(R.id.title)).getText().toString());
            }
            parms.put("type", RecordTimeType.VOICE.toString());
            RecordTimeFile f = recordTime.getFileList().get(0);
            JSONObject fparm = new JSONObject();
            fparm.put("fileName", f.getFileName());
            fparm.put("fileSize",f.getFileSize());
            fparm.put("voiceLength",f.getVoiceLength());
            JSONArray mJsonArray = new JSONArray();
            mJsonArray.put(fparm);
            parms.put("files", mJsonArray);
            RecordTimeService.newInstance(this).uploadTxt(this, parms, new SuccessCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        boolean success = jsonObject.getBoolean("success");
                        // The reply is accepted only when success is true and messages carries an
                        // id. Any other reply shows a failure toast, a thrown JSON error is only
                        // printed, and in both cases the user stays on this screen.
                        if (success && jsonObject.getJSONObject("messages").has("id")) {
                            Toast.makeText(RecordTimeVoiceActivity.this, getResources().getString(R.string.record_time_file_success), Toast.LENGTH_SHORT).show();
                            // The server's record is saved locally. Its first file is then given
                            // this record id and the local path of the recorded clip, so the file
                            // transfer below can read the audio.
                            RecordTime record = JsonAnalysis.getItemRecord(jsonObject.getJSONObject("messages"));
                            record.save(RecordTimeVoiceActivity.this);
                            RecordTimeFile file = record.getFileList().get(0);
                            file.setRecordId(record.getRecordId());
                            file.setFilePath(recordTime.getFileList().get(0).getFilePath());
                            PeerId me = new PeerId("", "");
                            // The transfer target is built from the saved file's id with the kind
                            // "personal". The UUID returned by sendFileMessage is stored on the
                            // file and in a pending-transfer row marked Sending and Outgoing, so
                            // both rows carry the same transfer session id.
                            PeerId otherPeerId = new PeerId(String.valueOf(file.getId()), "personal");
                            File sendFile = new File(file.getFilePath());
                            UUID uuid = ServiceUtils.sendFileMessage(RecordTimeVoiceActivity.this, otherPeerId, me, sendFile, false);
                            file.setUploadSessionId(uuid);
                            file.save(RecordTimeVoiceActivity.this);
                            PendTransferFile.savePendTransferFileFRecordFile(RecordTimeVoiceActivity.this, otherPeerId, me, file, record.getType().toString(), uuid, sendFile, MessageSendStatusEnum.Sending.toString(), FileTransferInfo.FileTransferWay.Outgoing);
                            // RESULT_OK reports to the caller that a record was created, and then
                            // the screen closes.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(RecordTimeVoiceActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    Toast.makeText(RecordTimeVoiceActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the SoundMeter and wires the single record button. recordBtn2 and recordBtn3 are
     * shown only while recording.
     */
    private void initRecordView() {
        mSensor = new SoundMeter();
        recordBtn1 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg1);
        recordBtn2 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg2);
        recordBtn3 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg3);
        btnTxt = (TextView) findViewById(R.id.txt);
        relaTxt = (RelativeLayout) findViewById(R.id.rela_txt);
        relaTxt.setVisibility(View.VISIBLE);
        bottomRelView = (RelativeLayout) findViewById(R.id.activity_chat_bottom_record_rel);
        topLinView = (LinearLayout) findViewById(R.id.activity_chat_top_record_rel);
        ((TextView) findViewById(R.id.activity_chat_top_record_txt)).setText("正在录音……");
        ((TextView) findViewById(R.id.activity_chat_top_record_txt)).setTextColor(Color.rgb(110, 171, 255));
        topLinTxtTime = (TextView) findViewById(R.id.activity_chat_top_record_time);
        mVUMeterLayout = (LinearLayout) findViewById(R.id.activity_chat_top_record_pro);
        recordBtn1.setBackgroundResource(R.drawable.record_normal);
        recordBtn1.setVisibility(View.VISIBLE);
        btnTxt.setText("开始录音");
        recordBtn2.setVisibility(View.GONE);
        recordBtn3.setVisibility(View.GONE);


        recordBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Taps are ignored, before any state changes, when FileUtils reports that the
                    // storage card is unavailable.
                    if (!FileUtils.isStorageCardRd(RecordTimeVoiceActivity.this)) {
                        return;
                    }
                    ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);

                    // Stop branch. The duration is truncated to whole seconds, so 850 ms gives 0
                    // and the clip is dropped. mSleepTask stops the recorder after 300 ms, an
                    // error sound plays, and the indicator views reset after 500 ms without
                    // touching recordTime.
                    if (loadingVoice) {
                        loadingVoice = false;
                        btnTxt.setText("开始录音");
                        endVoiceT = (new Date()).getTime();
                        flag = 1;
                        int time = (int) ((endVoiceT - startVoiceT) / 1000);
                        if (time < 1) {
                            mHandler.postDelayed(mSleepTask, 300);
                            SoundPoolUtil sp = new SoundPoolUtil();
                            sp.play(RecordTimeVoiceActivity.this, R.raw.record_error);
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    topLinView.setVisibility(View.GONE);
                                    recordBtn2.setVisibility(View.GONE);
                                    recordBtn3.setVisibility(View.GONE);
                                    recordBtn1.setBackgroundResource(R.drawable.record_normal);
                                }
                            }, 500);
                        } else {
                            // Clips of one second or more go to mSend, which stops the recorder
                            // and turns the file into the pending clip.
                            mHandler.postDelayed(mSend, 300);
                        }
                    } else {
                        // Start branch. Switches the button to its stop look, shows the recording
                        // header, stamps the start time and records into a new UUID-named .amr
                        // file.
                        loadingVoice = true;
                        recordBtn1.setBackgroundResource(R.drawable.record_cancel);
                        btnTxt.setText("停止录音");
                        topLinView.setVisibility(View.VISIBLE);
                        recordBtn2.setVisibility(View.VISIBLE);
                        recordBtn3.setVisibility(View.VISIBLE);
                        topLinView.setBackgroundResource(R.color.chat_bg);
                        startVoiceT = (new Date()).getTime();
                        voiceFile = FileUtils.creatImRecord(UUID.randomUUID().toString() + ".amr");
                        start(voiceFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The flag and the peak are reset before the recorder starts, so the meter loop begun by
     * updateVUMeterView draws from a clean state. The timer's first tick fires after 10 ms, so the
     * label reads 00:00:01 almost at once and then advances each second.
     */
    private void start(File file) {
        try {
            mStopUiUpdate = false;
            mPreviousVUMax = 0;
            mSensor.start(file, this);

            progress = 0;
            mHandler.postDelayed(mPollTask, 10);

            updateVUMeterView();
            SoundPoolUtil sp = new SoundPoolUtil();
            sp.play(this, R.raw.record_finish);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the stop tasks, onDestroy and finishRecord. It resets the second counter,
     * removes the sleep and poll tasks, stops the recorder if one exists and raises mStopUiUpdate;
     * any exception is only printed.
     */
    private void stop() {
        try {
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

    /**
     * Posted only for clips that are too short, so the recorder stops 300 ms after the tap.
     */
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };


    /**
     * Runs 300 ms after a valid stop tap and stops the recorder. 500 ms later it reads the
     * finished file into a new, not-yet-uploaded RecordTimeFile with its size, absolute path and
     * AMR duration.
     */
    private Runnable mSend = new Runnable() {
        public void run() {
            try {
                stop();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            SoundPoolUtil sp = new SoundPoolUtil();
                            sp.play(RecordTimeVoiceActivity.this, R.raw.record_finish);
                            if (voiceFile != null) {
                                RecordTimeFile file = new RecordTimeFile();
                                file.setFileName(voiceFile.getName());
                                file.setFileSize((long)voiceFile.length());
                                file.setFilePath(voiceFile.getAbsolutePath());
                                file.setFileUploaded(false);
                                file.setVoiceLength((long) SoundMeter.getAmrDuration(voiceFile));
                                ArrayList<RecordTimeFile> files = new ArrayList<RecordTimeFile>();
                                files.add(file);
                                // Replacing the list with a new one-element list drops any earlier
                                // clip and makes setFileView switch to upload mode.
                                recordTime.setFileList(null);
                                recordTime.setFileList(files);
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
     * Elapsed seconds of the current recording. It is reset by start() and stop() and incremented
     * once per second by mPollTask.
     */
    int progress = 0;
    /**
     * Reposts itself every 1000 ms until stop() removes it from the handler.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            progress++;
            setTime(progress);
            mHandler.postDelayed(mPollTask, 1000);
        }
    };

    /**
     * Formats seconds as zero-padded hh:mm:ss. For example, 3725 gives hour 1, minute 62 % 60 = 2
     * and second 5, shown as 01:02:05.
     */
    private void setTime(int progress) {
        try {
            String hour = String.valueOf(progress / 60 / 60);
            String min = String.valueOf(progress / 60 % 60);
            String sec = String.valueOf(progress % 60);
            StringBuffer time = new StringBuffer();
            if (hour.length() == 1) time.append("0").append(hour).append(":");
            else if (hour.length() == 2) time.append(hour).append(":");
            if (min.length() == 1) time.append("0").append(min).append(":");
            else if (min.length() == 2) time.append(min).append(":");
            if (sec.length() == 1) time.append("0").append(sec);
            else if (sec.length() == 2) time.append(sec);
            topLinTxtTime.setText(time.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Redraws the meter only while mStopUiUpdate is false. updateVUMeterView reposts this task
     * every 130 ms, so skipping the redraw once the flag is set ends the cycle.
     */
    private Runnable mUpdateVUMetur = new Runnable() {
        public void run() {
            if (!mStopUiUpdate) {
                updateVUMeterView();
            }
        }
    };


    /**
     * getMaxAmplitude gives the peak since the previous call, scaled to 11 segments: 16384 gives
     * 11*16384/32768 = 5, so segments 0 to 5 light. With a held peak of 8 and a current level of
     * 3, the peak drops to 7, and segments 0 to 3 light plus segment 7.
     */
    private void updateVUMeterView() {
        try {
            // Update UI
            final int VU_MAX = 11;
            boolean vuDisplayArray[] = new boolean[VU_MAX];
            int vuMax = mSensor.getMediaRecorder().getMaxAmplitude();
            int VUSize = VU_MAX * vuMax / 32768;
            // For VU max, light it up to indicate peak
            if (VUSize >= VU_MAX) {
                // Keeps the index inside the 11-entry display array.
                VUSize = VU_MAX - 1;
            }
            if (VUSize >= mPreviousVUMax) {
                mPreviousVUMax = VUSize;
            } else {
                if (mPreviousVUMax > 0) {
                    mPreviousVUMax--;
                }
            }
            for (int vuIndex = 0; vuIndex < VU_MAX; vuIndex++) {
                if (vuIndex <= VUSize) {
                    vuDisplayArray[vuIndex] = true;
                } else {
                    if (vuIndex == mPreviousVUMax) {
                        vuDisplayArray[vuIndex] = true;
                    } else {
                        vuDisplayArray[vuIndex] = false;
                    }
                }
            }
            // Posting here, before the views are rebuilt, means an exception while rebuilding them
            // does not end the loop.
            mHandler.postDelayed(mUpdateVUMetur, 130);

            // Update ImageView of VU meter
            mVUMeterLayout.removeAllViews();
            // All 11 segment views are recreated on each redraw. Lit segments get the progress
            // drawable and unlit ones stay empty, each sized 15x7 dp with 4 px side margins.
            for (boolean isClick : vuDisplayArray) {
                ImageView imageView = new ImageView(this);
                if (isClick) {
                    imageView.setImageResource(R.drawable.record_progress_cancel);
                }
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(PxUtil.dip2px(this, 15), PxUtil.dip2px(this, 7));
                l.setMargins(4, 0, 4, 0);
                imageView.setLayoutParams(l);
                mVUMeterLayout.addView(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The back arrow leaves without asking. The header's OK button acts as re-record: it clears
     * the clip and hides the title field while setFileView returns to record mode.
     */
    private void initTopView() {
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecord();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.record_time_voice));
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新录音，重回录音界面
                recordTime.setFileList(null);
                setFileView();
                ((LinearLayout) findViewById(R.id.title_view)).setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With a pending clip, back is consumed and a confirm dialog decides whether to discard
        // the clip. Otherwise finishRecord runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(recordTime.getFileList() != null && recordTime.getFileList().size() == 1){
                close();
                return true;
            }else{
                finishRecord();
            }
        }
        // super.onKeyDown still runs for back after finishRecord, so the default handling also
        // applies.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirm dialog shown before a pending clip is discarded. Sure dismisses it and leaves
     * through finishRecord, while Cancel only dismisses it and keeps the clip.
     */
    public void close() {
        final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText("是否放弃此录音?");
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
                finishRecord();
            }
        });
        dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
    }

    /**
     * Clears the recording state and stops the recorder. finish() sits in finally, so the screen
     * closes even if stopping throws.
     */
    private void finishRecord() {

        try {
            loadingVoice = false;
            voiceFile = null;
            startVoiceT = 0;
            endVoiceT = 0;
            stop();
        } catch (Exception ex) {
            LogUtil.print(ex);
        } finally {
            finish();
        }
    }


}
