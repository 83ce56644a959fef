/*
 * Receives reminder alarms carrying a "type" extra (a SignType name) and a "time" extra, and
 * reacts only when today's sign record lacks that sign. showView reads the same per-user
 * preferences as SignRemindActivity, checks that the reminder's weekday is enabled and that its
 * time is within five minutes of now, then starts SignRmindDialogActivity on the main thread one
 * second later and calls SignRemind.remind from a background thread a minute after that.
 */
package com.eltetec.functions.inoutsign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.eltetec.entity.Sign;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 签到提醒广播
 */
public class SignRemindBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("DebugTag", "SignRemindBroadCast onReceive");
        try {
            // Both extras must be present and non-empty or the broadcast is ignored; a type that
            // is not a SignType name throws and is only printed by the catch below.
            if (intent.hasExtra("time") && !TextUtils.isEmpty(intent.getStringExtra("time")) && intent.hasExtra("type") && !TextUtils.isEmpty(intent.getStringExtra("type"))) {
                final SignType signType = SignType.valueOf(intent.getStringExtra("type"));
                final Date date = DateUtil.stringToDate(intent.getStringExtra("time"));
                Sign sign = InOutSignService.getInstance(context).findSignWithDate();
                // A null record means nothing is signed today, so either reminder may be shown.
                if (signType == SignType.signIn && (sign == null || sign.getSignIn() == null)) {
                    showView(context, date, SignType.signIn);
                }
                if (signType == SignType.signOut && (sign == null || sign.getSignOut() == null)) {
                    showView(context, date, SignType.signOut);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showView(final Context context, final Date reminTime, final SignType signType) throws Exception {
        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(context, SignRemindActivity.SING + application.getContactService().getMyImNumber());
        // Same parsing as SignRemindActivity.getRemind: index 0 is Monday, and an empty setting
        // leaves every day off.
        boolean[] rep = new boolean[7];
        if (!TextUtils.isEmpty(preferencesUtil.getString(SignRemindActivity.REPT, null))) {
            String temp = preferencesUtil.getString(SignRemindActivity.REPT, null);
            char[] ci = temp.toCharArray();
            for (int i = 0; i < ci.length; i++) {
                if (ci[i] == '0') {
                    rep[i] = false;
                } else if (ci[i] == '1') {
                    rep[i] = true;
                }
            }
        }
        boolean reptD;
        Calendar cal = Calendar.getInstance();
        cal.setTime(reminTime);
        // Calendar numbers Sunday 1 to Saturday 7, so subtracting 2 maps Monday to 0 and Saturday
        // to 5; Sunday gives -1 and is read from index 6.
        int weekD = cal.get(Calendar.DAY_OF_WEEK) - 2;
        if (weekD == -1) {
            reptD = rep[6];
        } else {
            reptD = rep[weekD];
        }
        // 300000 ms is five minutes on either side of now, so an alarm delivered up to five
        // minutes early or late still fires and an older one is dropped.
        if (reptD && Math.abs(new Date().getTime() - reminTime.getTime()) <= 300000) {
            // Runs on the main looper so the activity is started from the main thread;
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
            // context rather than an activity.
            Handler handler = new Handler(context.getApplicationContext().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case 100:
                                Intent intent = new Intent();
                                intent.putExtra("type", signType.toString());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClass(context.getApplicationContext(), SignRmindDialogActivity.class);
                                context.getApplicationContext().startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            Message m = handler.obtainMessage(100);
            handler.sendMessageDelayed(m, 1000);
            // Daemon thread that waits 60 seconds, then calls SignRemind.remind; any failure is
            // only printed.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(60000);
                        SignRemind.remind(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            t.setDaemon(true);
            t.start();
        }
    }
}
