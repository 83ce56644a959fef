/*
 * Shows a full-screen alert for one stored notice, whose id arrives in the "msgOwn" extra, and
 * lets the user confirm it on the server now or mark it to confirm later. onCreate loads the
 * NoticeChat, fills the views, starts a self-reposting handler task that swaps an image between
 * two drawables, can play a sound, wake the screen and lift the keyguard, and registers a
 * screen-event receiver. relace() is the shared teardown: it restores the keyguard, stops the
 * sound and cancels the image task. It runs from both buttons, from a screen-off broadcast and
 * from onDestroy, and onResume reloads the notice so one confirmed elsewhere closes the alert.
 */
package com.bradatro.oa.im.imactivity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.imnotices.NoticeChat;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.SoundPoolUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import org.json.JSONObject;

public class NotifActivity extends BaseActivity implements IOaInterface {

    /**
     * Milliseconds, here 28000 ms = 28 s; used both as the wake lock timeout and as the sleep
     * before the keyguard is re-enabled.
     */
    private int waitTime = 28000;
    /**
     * 锁屏窗口
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Acquired only in showVoice, with a timeout, so it lets go by itself after waitTime.
     */
    private PowerManager.WakeLock mWakeLock;
    private NoticeChat noticeChat;
    /**
     * Set from the "needVoice" extra; when the extra is absent it stays false and showVoice is
     * skipped.
     */
    private boolean needVoice = false;
    private SoundPoolUtil soundPoolUtil;
    /**
     * Kept as a string: parsed with Long.parseLong to load the record, passed unchanged to
     * updateConfirmState and the server call.
     */
    private String noticeId;

    /**
     * Created in onCreate; relace checks it for null because it can run from onDestroy after a
     * partial onCreate.
     */
    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_sorr);
        // finish() only schedules the close; the rest of onCreate still runs, and with no extra
        // noticeId is null, so Long.parseLong throws and the outer catch skips the remaining
        // setup.
        if (!getIntent().hasExtra("msgOwn")) {
            finish();
        }

        if (getIntent().hasExtra("needVoice")) {
            needVoice = getIntent().getBooleanExtra("needVoice", false);
        }
        noticeId = getIntent().getStringExtra("msgOwn");
        try {
            mHandler = new Handler();
            // Starts the image swap 100 ms after creation; the runnable then reposts itself every
            // 800 ms until relace removes it.
            mHandler.postDelayed(runnable, 100);

            // An already confirmed notice finishes and returns. The finish() below falls through:
            // for a null noticeChat, the inner try catches the resulting exceptions, so the
            // receiver is still registered.
            noticeChat = NoticeChat.getNoticeChat(this, Long.parseLong(noticeId));
            if (noticeChat != null && noticeChat.isNoticeConfirmed()) {
                        /*已经确认过的消息*/
                finish();
                return;
            }
            if (noticeChat == null || TextUtils.isEmpty(noticeChat.getNoticeCreateUserId())) {
                finish();
            }
            ((Button) findViewById(R.id.activity_notif_sorr_ok)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    relace();
                    confireNotice();
                }
            });
            ((Button) findViewById(R.id.activity_notif_sorr_lateconfirm)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    relace();
                    confireNoticeLate();
                }
            });
            try {

                // When the stored user name is the same string as the creator id, the creator is
                // looked up in the roster and, if a non-empty name is found, that name replaces it
                // and the record is saved.
                if (noticeChat.getNoticeUserName().equals(noticeChat.getNoticeCreateUserId())) {
                    ImUnifyColleague colleague = ImUnifyColleague.getRosterItemFromId(getApplicationContext(),
                            noticeChat.getNoticeCreateUserId());
                    if (colleague != null) {
                        if (!TextUtils.isEmpty(colleague.getName())) {
                            noticeChat.setNoticeUserName(colleague.getName());
                            noticeChat.save(this);
                        }
                    }
                }
                ((TextView) findViewById(R.id.activity_notif_sorr_sender)).setText(noticeChat.getNoticeUserName() + getResources().getString(R.string.incoming_notice));
                ((TextView) findViewById(R.id.activity_notif_sorr_contex)).setText(noticeChat.getNoticeTitle());
                ((TextView) findViewById(R.id.activity_notif_sorr_sendtime)).setText("时间： " + DateUtil.dateToString(noticeChat.getNoticeCreateDate(), "yyyy-MM-dd HH:mm"));
                // Without a group name the group view is left as the layout sets it.
                if (!TextUtils.isEmpty(noticeChat.getNoticeGroupName())) {
                    ((TextView) findViewById(R.id.activity_notif_sorr_groupname)).setText(getResources().getString(R.string.notice_fromgroup) + noticeChat.getNoticeGroupName());
                }
                ImageView iamge = (ImageView) findViewById(R.id.icon);
                IconLoader.getInstace(this).RequestIcon(this, noticeChat.getNoticeCreateUserId(), iamge);
            } catch (Exception e) {
                // This inner catch keeps a display failure from skipping the sound and the
                // receiver registration below.
                e.printStackTrace();
            }
            if (needVoice) {
                // Sound, wake lock and keyguard change happen only when requested and no call is
                // ringing or off-hook.
                if (!phoneIsInUse()) {
                    showVoice();
                }
            }


            // All three actions are delivered, but the receiver acts only on screen-off.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(mScreenReceiver, filter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True for CALL_STATE_RINGING or CALL_STATE_OFFHOOK, false for idle; the return in finally
     * also turns any exception into false.
     */
    private boolean phoneIsInUse() {
        boolean phoneInUse = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    phoneInUse = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    phoneInUse = true;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return phoneInUse;
        }
    }

    private void showVoice() {
        try {
            // A new pool is made on each call; relace stops the same raw resource id through it.
            soundPoolUtil = new SoundPoolUtil(6);
            soundPoolUtil.play(this, R.raw.notif);

		/*
         * 点亮屏幕
		 */
            mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(268435482, "LOCK_TAG");
            // Timed acquire: the lock ends after waitTime with no release call.
            mWakeLock.acquire(waitTime);

		 /*
		  * 禁用系统的锁屏
		  */
            keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("LOCK_TAG");
            // The lock screen is restored by whichever comes first, relace or the timer thread;
            // both null the field, so the later one finds nothing to do.
            keyguardLock.disableKeyguard();
		 /*
		  * 开启独立线程，等待指定时间后恢复系统锁屏
		  */
            Thread thread = new Thread() {
                public void run() {
                    try {
                        sleep(waitTime);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (keyguardLock != null) {
                                        //恢复系统锁屏
                                        keyguardLock.reenableKeyguard();
                                        keyguardLock = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            };
            // Daemon, so a pending sleep does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tick counter for the image task; its parity picks the drawable, e.g. tick 1 is odd and shows
     * notif_2, tick 2 shows notif_1.
     */
    int pro = 0;


    @Override
    protected void onResume() {
        super.onResume();
        try {
            noticeChat = NoticeChat.getNoticeChat(this, Long.parseLong(noticeId));
            // A null record throws here and is caught, leaving the alert open.
            if (noticeChat.isNoticeConfirmed()) {
                        /*已经确认过的消息*/
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            relace();
            // Throws if onCreate never reached registration; the catch absorbs that.
            unregisterReceiver(mScreenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confireNoticeLate() {
        // Only the local record changes, set to unconfirmed; no server call is made.
        NoticeChat.updateConfirmState(this, noticeId, false);
        ToastUtil.showToast(this,
                Toast.LENGTH_SHORT, getResources().getString(R.string.confirm_notice_late_please));
        finish();
    }

    private void confireNotice() {
        // Request body is {"id": noticeId}.
        JSONObject parm = JsonHelper.toJsonObject("id", noticeId);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this, "markNoticeConfirmed", parm,
                getResources().getString(R.string.loading),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject dataValue) {
                        try {
                            // Only a reply with "success" present and true updates the local
                            // record and adds the confirmation message; anything else shows the
                            // failure toast. The finally closes the activity in every case.
                            if (dataValue.has("success") && dataValue.getBoolean("success")) {
                                //本地数据库更新确认信息
                                NoticeChat.updateConfirmState(NotifActivity.this, noticeId, true);
                                NoticeChat.insertConfirmMsg(NotifActivity.this, noticeId);

                                ToastUtil.showToast(NotifActivity.this,
                                        Toast.LENGTH_SHORT, getResources().getString(R.string.confirm_notice_success));
                            } else {
                                ToastUtil.showToast(NotifActivity.this,
                                        Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            NotifActivity.this.finish();
                        }
                    }
                },
                new FailureCallback() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed call is only logged; local state is untouched, so the notice
                        // stays unconfirmed and the activity closes.
                        Log.d("Error", throwable.toString());
                        NotifActivity.this.finish();
                    }
                });
    }

    /**
     * 复原锁屏状态，停止提示音和图标闪烁
     */
    public void relace() {
        // Each step has its own guard, and the later two sit in finally, so the sound stop and
        // handler removal still run if re-enabling the keyguard throws.
        try {
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
                keyguardLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (soundPoolUtil != null) soundPoolUtil.stop(R.raw.notif);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mHandler != null && runnable != null)
                    mHandler.removeCallbacks(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Runnable runnable = new Runnable() {
        public void run() {
            // Reposts before updating, so the loop goes on even if the update fails; only relace
            // removes it.
            mHandler.postDelayed(runnable, 800);
            pro = pro + 1;

            // The handler was created on the main thread, so this already runs there and
            // runOnUiThread executes the block at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (pro % 2 == 0) {
                            ((ImageView) findViewById(R.id.activity_notif_sorr_img))
                                    .setBackgroundResource(R.drawable.notif_1);
                        } else {
                            ((ImageView) findViewById(R.id.activity_notif_sorr_img))
                                    .setBackgroundResource(R.drawable.notif_2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    };


    BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Screen-off stops the sound, restores the keyguard and stops the image swap, but the
            // activity stays open.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                relace();
            }
        }
    };
}
