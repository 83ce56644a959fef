/*
 * Blinks the notification LED green on a fixed cycle by pairing two repeating alarms with a
 * broadcast receiver. scheduleAlarm fires a schedule broadcast at once and a cancel broadcast four
 * seconds later, both repeating every five seconds. The receiver registered by startReceiver
 * answers the first by posting an LED-only notification through showLigth and the second by
 * removing it, so the alarms have no visible effect unless startReceiver was called. The receiver
 * and showLigth share the lazily created NotificationManager.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;

/**
 * 闪灯服务
 */
public class BreatheLightSevice
{
    /**
     * Shared instance; once set, later getInstance calls ignore their Context argument.
     */
    private static BreatheLightSevice breatheLightSevice = null;
    
    private Context context;
    
    public static BreatheLightSevice getInstance(Context context)
    {
        if (breatheLightSevice == null)
        {
            breatheLightSevice = new BreatheLightSevice(context);
        }
        
        return breatheLightSevice;
    }
    
    public BreatheLightSevice(Context context)
    {
        this.context = context;
    }
    
    // 通知的管理
    private NotificationManager mNotificationManager = null;
    
    // 定时器
    private AlarmManager mAlarmManager = null;
    
    private void showLigth()
    {
    	Log.d("syrenia_log", "BreatheLightSevice showLigth");
    	// The drawable resource id is used only as a notification id; the receiver's cancel branch
    	// uses the same constant so it removes this exact notification.
    	final int NOTIFICATION_ID = android.R.drawable.ic_notification_clear_all;
        if (mNotificationManager == null)
        {
            mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            
        }
        // Cancelling before notify reposts the notification fresh each cycle instead of updating
        // the one already shown under this id.
        mNotificationManager.cancel(NOTIFICATION_ID);
        Notification notice = new Notification();
        notice.ledARGB = Color.GREEN;
        // With 1 ms on and 0 ms off the LED is asked to stay lit rather than blink, until the
        // cancel broadcast removes the notification.
        notice.ledOnMS = 1;
        notice.ledOffMS = 0;
        notice.flags |= Notification.FLAG_SHOW_LIGHTS;
        Intent intent = new Intent();
        // The request code is the current second of the minute, 0 to 59; the empty Intent names no
        // target.
        PendingIntent des =
            PendingIntent.getActivity(context,
                (int)new Date().getSeconds(),
                intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        notice.setLatestEventInfo(context, null, null, des);
        mNotificationManager.notify(NOTIFICATION_ID, notice);
    }
    
    public final static String INTENT_ACTION_SCHEDULE = "intent_action_schedule";
    
    public final static String INTENT_ACTION_CANCEL = "intent_action_cancel";
    
    public void scheduleAlarm()
    {
        Log.d("syrenia_log", "BreatheLightSevice scheduleAlarm");
        final int NOTIFICATION_REQUEST_CODE = android.R.drawable.ic_popup_disk_full;
        // Cycle arithmetic: both alarms repeat every 5000 ms and the cancel alarm starts 4000 ms
        // after the schedule alarm, so in each cycle the light is on from t to t+4000 and off
        // until t+5000.
        final int NOTIFICATION_ALARM_LENGTH = 5 * 1000;
        final int LIGHT_ON_DUR = 4 * 1000;
        if (mAlarmManager == null)
        {
            mAlarmManager =
                (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        }
        
        Intent intent = new Intent(INTENT_ACTION_SCHEDULE);
        PendingIntent clock =
            PendingIntent.getBroadcast(context,
                NOTIFICATION_REQUEST_CODE,
                intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime(),
            NOTIFICATION_ALARM_LENGTH,
            clock);
        
        // Both pending intents share a request code, but their actions differ, so the platform
        // keeps them as two pending intents instead of one replacing the other.
        Intent cancelIntent = new Intent(INTENT_ACTION_CANCEL);
        PendingIntent cancel =
            PendingIntent.getBroadcast(context,
                NOTIFICATION_REQUEST_CODE,
                cancelIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + LIGHT_ON_DUR,
            NOTIFICATION_ALARM_LENGTH,
            cancel);
    }
    
    private BroadcastReceiver mReceiver;
    
    public void startReceiver()
    {
        // The null check means repeated calls register the receiver only once.
        if (mReceiver == null)
        {
            mReceiver = new BroadcastReceiver()
            {
                
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if (intent.getAction()
                        .equals(INTENT_ACTION_SCHEDULE))
                    {
                        showLigth();
                    }
                    else if (intent.getAction()
                        .equals(INTENT_ACTION_CANCEL))
                    {
                    	Log.d("syrenia_log", "BreatheLightSevice BroadcastReceiver cancel");
                        // If showLigth never ran, the manager is still null and there is nothing
                        // to remove.
                        if (mNotificationManager != null)
                        {
                            // Removes only the light notification posted by showLigth.
                            mNotificationManager.cancel(android.R.drawable.ic_notification_clear_all);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(BreatheLightSevice.INTENT_ACTION_CANCEL);
            filter.addAction(BreatheLightSevice.INTENT_ACTION_SCHEDULE);
            context.registerReceiver(mReceiver, filter);
        }
    }
}
