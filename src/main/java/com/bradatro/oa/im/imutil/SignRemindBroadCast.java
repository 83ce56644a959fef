/*
 * Receives the reminder alarm set by SignRemind and decides whether to prompt the user. onReceive
 * decodes the type and time extras and looks up today's sign record. Only a missing sign-in or
 * sign-out of the requested type leads to showView. showView also requires the reminder's weekday
 * to be enabled in the "rept" setting and the alarm to be within five minutes of now. It then
 * opens SignRmindDialogActivity on the main thread and, a minute later, calls SignRemind.remind to
 * schedule the next alarm.
 */
package com.bradatro.oa.im.imutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.SignService;
import com.bradatro.oa.im.imenum.SignType;
import com.bradatro.oa.im.improvider.Sign;
import com.bradatro.oa.im.imwedgit.SignRmindDialogActivity;
import com.eltetec.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 签入签出通知
 */
public class SignRemindBroadCast extends BroadcastReceiver
{
    
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        Log.d("Feng", "SignRemindBroadCast onReceive");
        try
        {
            // Both extras must be present and non-empty; otherwise the broadcast is ignored.
            if (intent.hasExtra("time")
                && !TextUtils.isEmpty(intent.getStringExtra("time"))
                && intent.hasExtra("type")
                && !TextUtils.isEmpty(intent.getStringExtra("type")))
            {
                // valueOf throws for an unknown name, and the catch below swallows that.
                final SignType signType = SignType.valueOf(intent.getStringExtra("type"));
                final Date date = DateUtil.stringToDate(intent.getStringExtra("time"));
                
                Sign sign = SignService.newInstance(context).getSign(CursorUtil.getWhere("signDate",DateUtil.dateToString(new Date(),"yyyy-MM-dd 00:00:00")));
                // A null record means nothing has been signed today, so either reminder is still
                // due.
                if (signType == SignType.signIn && (sign==null||sign.getSignIn() == null))
                {
                    showView(context, date, SignType.signIn);
                }
                
                if (signType == SignType.signOut && (sign==null||sign.getSignOut() == null))
                {
                    showView(context, date, SignType.signOut);
                }
                
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void showView(final Context context, final Date reminTime,
        final SignType signType)
        throws Exception
    {
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(
            context, "sign" + RosterService.newInstance(context).getMyImNumber());
        
        // Holds one flag per weekday, Monday first. Every day is off unless "rept" turns it on.
        boolean[] rep = new boolean[] {false, false, false, false, false, false,
                                       false};
        if (!TextUtils.isEmpty(preferencesUtil.getString("rept", null)))
        {
            String rept = preferencesUtil.getString("rept", null);
            // Each '1' turns the day at that index on and each '0' turns it off; any other
            // character leaves that day off. For example, "1111100" enables Monday through Friday.
            char[] chars = rept.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                if (chars[i] == '0')
                {
                    rep[i] = false;
                }
                else if (chars[i] == '1')
                {
                    rep[i] = true;
                }
            }
        }
        
        boolean reptD = false;
        Calendar cal = Calendar.getInstance();
        cal.setTime(reminTime);
        // 周一为0，周日为6
        int weekD = cal.get(Calendar.DAY_OF_WEEK) - 2;
        if (weekD == -1)
        {
            reptD = rep[6];
        }
        else
        {
            reptD = rep[weekD];
        }
        // The window is 300000 ms on either side, so an alarm delivered more than five minutes
        // late produces no prompt.
        if (reptD && Math.abs(new Date().getTime() - reminTime.getTime()) <= 1000 * 60 * 5)
        {
            
            // The Handler runs on the main looper, so the dialog activity is started from the UI
            // thread about one second later.
            Handler handler = new Handler(
                context.getApplicationContext().getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        switch (msg.what)
                        {
                            case 100:
                                Intent intent = new Intent();
                                intent.putExtra("type", signType.toString());
                                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started
                                // from a non-activity context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClass(context.getApplicationContext(),
                                    SignRmindDialogActivity.class);
                                context.getApplicationContext()
                                    .startActivity(intent);
                                break;
                            default:
                                break;
                        }
                        
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            Message m = handler.obtainMessage(100);
            handler.sendMessageDelayed(m, 1000);
            // Waiting sixty seconds puts the time just reminded in the past, so remind chooses the
            // next reminder instead of the same one.
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        sleep(60 * 1000);
                        SignRemind.remind(context);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            // As a daemon thread it does not on its own keep the process's JVM running.
            t.setDaemon(true);
            t.start();
        }
    }
}
